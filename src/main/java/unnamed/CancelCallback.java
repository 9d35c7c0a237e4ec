package unnamed;

/**
 * Cancel Listener: called on the main thread when the request is cancelled, in place of a result.
 */
public interface CancelCallback {
	void onCancel();
}
