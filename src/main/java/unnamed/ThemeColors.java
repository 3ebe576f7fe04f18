/*
 * Holds four public, mutable ints and hands them out through getters, several of which are
 * aliases: getColor, getPrimaryColor and getBackgroundColor all return color, and getDarkColor and
 * getStatusBarColor both return darkColor. The getters read the fields at call time, so a later
 * assignment to a field shows through every alias.
 */
package unnamed;

/**
 * One colour theme of the drawer's theme list: its place in the list, the main colour (toolbar,
 * tabs, rows and backgrounds), the darker status bar colour and the accent used on dialog buttons
 * and text fields. AppSettings stores these four values and rebuilds the object from them.
 */
public class ThemeColors {

    public int position;
    public int color;
    public int darkColor;
    public int accentColor;

    public ThemeColors(int position, int color, int darkColor, int accentColor) {
        this.position = position;
        this.color = color;
        this.darkColor = darkColor;
        this.accentColor = accentColor;
    }

    public int getPosition() {
        return position;
    }

    public int getColor() {
        return color;
    }

    public int getPrimaryColor() {
        return color;
    }

    public int getBackgroundColor() {
        return color;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getStatusBarColor() {
        return darkColor;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
