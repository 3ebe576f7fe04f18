/*
 * Back-navigation contract between detail fragments and their host activity; an implementer
 * provides popFragment and gets goBack from the default method.
 */
package unnamed;

/**
 * Implemented by the activity that hosts the detail screens. A detail screen's back button calls
 * goBack, which is the activity's popFragment under the name the fragments use.
 */
public interface Navigator {

    void popFragment();

    default void goBack() {
        popFragment();
    }
}
