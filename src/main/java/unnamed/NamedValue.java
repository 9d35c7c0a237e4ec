/*
 * Holds a name string that is read through getName.
 */
package unnamed;

public class NamedValue {

    private String name;

    public String getName() {
        return name;
    }
}
