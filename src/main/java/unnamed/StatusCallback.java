/*
 * Callback that receives a RequestTask's real HTTP status or a substitute failure code (413, 400,
 * 500, 503).
 */
package unnamed;

/**
 * 状态返回处理 Listener。
 * 
 *
 */
public interface StatusCallback {
	void onStatus(RequestTask request, int status);
}
