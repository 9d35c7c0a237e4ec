/*
 * Wraps one List, keeping the reference passed to the constructor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListHolder {
    private List list;

    public ListHolder(List list) {
        this.list = new ArrayList();
        this.list = list;
    }
}
