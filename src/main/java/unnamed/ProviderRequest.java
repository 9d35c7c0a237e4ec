/*
 * Bundles a Provider with the selection, values and URI of one operation; the three public fields
 * start null and the caller fills them in.
 */
package unnamed;

import android.content.ContentValues;
import android.net.Uri;

import com.qihoo360.kouxin.provider.Provider;

public class ProviderRequest {
	public String selection;
	public ContentValues values;
	public Uri uri;
	final Provider provider;

	public ProviderRequest(Provider p) {
		this.provider = p;
		this.selection = null;
		this.values = null;
		this.uri = null;
	}
}
