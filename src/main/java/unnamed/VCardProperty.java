package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One line of a vCard: its name, its parameters (TYPE collects every type given) and its
 * ';'-separated values.
 */
public class VCardProperty {
    public String name;
    public Map<String, Collection<String>> params = new HashMap<String, Collection<String>>();
    public List<String> values = new ArrayList<String>();
    public byte[] bytes;
}
