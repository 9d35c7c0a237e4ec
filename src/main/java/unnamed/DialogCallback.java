/*
 * Callback pair that MutableButtonDialog invokes when the user confirms or cancels.
 */
package unnamed;

public abstract class DialogCallback {
	public abstract void onConfirm();

	public abstract void onCancel();
}
