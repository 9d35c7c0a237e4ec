package unnamed;

/**
 * Marks the constructor of CallLogDeleteListener that CallsLogDetail may call; it carries nothing.
 */
public final class CallsLogDetailAccess {
    private CallsLogDetailAccess() {
    }
}
