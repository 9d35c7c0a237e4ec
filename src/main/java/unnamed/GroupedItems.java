/*
 * Contract for objects that expose three lists: items, groups and names.
 */
package unnamed;

import java.util.List;

public interface GroupedItems {

    public abstract List getItems();

    public abstract List getGroups();

    public abstract List getNames();
}
