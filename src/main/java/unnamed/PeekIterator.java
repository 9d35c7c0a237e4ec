/*
 * Iterator contract that adds peek to the usual hasNext and next.
 */
package unnamed;

import java.util.Iterator;

public interface PeekIterator extends Iterator
{

    public abstract Object peek();

    @Override
    public abstract boolean hasNext();

    @Override
    public abstract Object next();
}
