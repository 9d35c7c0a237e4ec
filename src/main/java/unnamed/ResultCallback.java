/*
 * Callback that receives a finished RequestTask and its result, which may be null; RequestTask
 * calls it from its background thread.
 */
package unnamed;

/**
 * 结果返回处理 Listener。
 * 
 *
 */
public interface ResultCallback {
	void onResult(RequestTask request, Object result);
}
