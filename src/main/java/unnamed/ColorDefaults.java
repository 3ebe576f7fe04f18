/*
 * Returns the theme at position 0 of the drawer list.
 */
package unnamed;

/**
 * The theme saved on first start: the first theme of the drawer list.
 */
public class ColorDefaults {

    public static ThemeColors getDefaultTheme() {
        return DimensionUtils.getThemes().get(0);
    }
}
