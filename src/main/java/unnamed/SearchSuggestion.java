/*
 * Immutable text holder: getText returns the string given at construction.
 */
package unnamed;

/**
 * One row of the search suggestion list.
 */
public class SearchSuggestion {
    public final String text;

    public SearchSuggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
