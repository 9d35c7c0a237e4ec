package unnamed;

/**
 * What the background service does for its helpers: an address-book upload a little later.
 */
public interface ServiceCallback {
	void scheduleUpload();
}
