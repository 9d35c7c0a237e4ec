/*
 * Lazily creates one process-wide instance that wraps the system ConnectivityManager, fetched from
 * the Context given to the first getInstance call. Later calls return that same instance and
 * ignore their Context argument.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络状态管理器，提供 ConnectivityManager。
 * 
 *
 */
public class NetworkStateManager {
	private static NetworkStateManager instance;
	private Context context;
	private boolean connected = false;
	private boolean connecting = false;
	private ConnectivityManager connectivityManager;

	private NetworkStateManager(Context c) {
		context = c;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	public static NetworkStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkStateManager(context);
		}
		return instance;
	}

	/**
	 * Returns the manager looked up once in the constructor; it is never refreshed.
	 */
	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}
}
