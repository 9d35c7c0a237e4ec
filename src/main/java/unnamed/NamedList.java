/*
 * Pairs a name with a list of members, both given at construction.
 */
package unnamed;

import java.util.List;

public class NamedList {
    private String name;
    private List members;

    public NamedList(String name, List users) {
        this.name = name;
        members = users;
    }
}
