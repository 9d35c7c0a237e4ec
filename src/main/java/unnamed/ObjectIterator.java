/*
 * Marker interface that extends Iterator and adds no methods.
 */
package unnamed;

import java.util.Iterator;

public interface ObjectIterator extends Iterator
{
}
