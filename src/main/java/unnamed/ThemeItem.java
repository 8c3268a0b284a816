/*
 * Pairs a theme name with the flag ThemeGridAdapter uses to choose how its preview loads.
 */
package unnamed;

public class ThemeItem {
    String name;
    boolean remote;

    public ThemeItem(String name, boolean remote) {
        this.name = name;
        this.remote = remote;
    }
}
