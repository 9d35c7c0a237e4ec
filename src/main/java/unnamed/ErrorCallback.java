/*
 * Single-method callback that is handed an Exception when an error is reported.
 */
package unnamed;

public interface ErrorCallback
{
	public void onError(Exception exception);
}
