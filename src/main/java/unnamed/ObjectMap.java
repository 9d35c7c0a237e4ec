/*
 * Marker interface that extends Map and adds no methods.
 */
package unnamed;

import java.util.Map;

public interface ObjectMap extends Map
{
}
