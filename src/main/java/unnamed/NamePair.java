/*
 * Holds two public strings, which its two getters return unchanged.
 */
package unnamed;

public class NamePair {

    public String first;
    public String second;

    public String getFirst() {
        return first;
    }


    public String getSecond() {
        return second;

    }
}
