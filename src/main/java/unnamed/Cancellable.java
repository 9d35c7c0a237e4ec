/*
 * Base for cancellable items, holding a fixed priority (zero by default) and a flag that cancel
 * sets.
 */
package unnamed;

public abstract class Cancellable {
    protected final int priority;
    protected boolean cancelled;
    
    public Cancellable() {
        this(0);
    }
    
    public Cancellable(int priority) {
        this.priority = priority;
    }
    
    public void cancel() {
        cancelled = true;
    }  
}
