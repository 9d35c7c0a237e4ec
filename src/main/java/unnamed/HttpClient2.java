package unnamed;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Small blocking HTTP client of the app's own servers: GET and POST with 20 s timeouts, a body only
 * on HTTP 200. One request at a time can be cancelled.
 */
public class HttpClient2 {
	private static final int TIMEOUT = 20000;

	private volatile HttpRequestBase current = null;

	/** GETs url and returns the body. */
	public byte[] download(String url) {
		return execute(new HttpGet(url));
	}

	/** GETs url, or POSTs body as UTF-8 text when there is one, trying again up to retries times. */
	public byte[] request(String url, int retries, String body) {
		return request(url, retries, body, false);
	}

	/** As request, and with fresh set asks caches on the way for a new answer. */
	public byte[] request(String url, int retries, String body, boolean fresh) {
		byte[] result = null;
		for (int attempt = 0; attempt <= retries && result == null; attempt++) {
			HttpRequestBase request;
			if (body != null) {
				HttpPost post = new HttpPost(url);
				try {
					post.setEntity(new StringEntity(body, "UTF-8"));
				} catch (Exception e) {
					return null;
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			if (fresh) {
				request.setHeader("Cache-Control", "no-cache");
			}
			result = execute(request);
		}
		return result;
	}

	/** POSTs the form; true when the server answered 200. */
	public boolean post(String url, List<NameValuePair> form) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		} catch (Exception e) {
			return false;
		}
		return execute(post) != null;
	}

	public void cancel() {
		HttpRequestBase request = current;
		if (request != null) {
			request.abort();
		}
	}

	/** What a result code of the app's servers means, for the log. */
	public static String getErrorDescription(int code) {
		switch (code) {
		case 0:
			return " (no result)";
		case -1:
			return " (account not accepted)";
		default:
			return " (server error " + code + ")";
		}
	}

	private byte[] execute(HttpRequestBase request) {
		DefaultHttpClient client = new DefaultHttpClient();
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		request.setParams(params);
		current = request;
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Utils.doNothing("HttpClient2", request.getURI() + ": " + e);
		} finally {
			current = null;
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
