/*
 * Moves message files over HTTP. upload posts a local file as multipart data to a fixed endpoint
 * with a signed query and returns the URL the server replies with. download and downloadWithUid
 * fetch a URL's body as bytes. Each call creates a client if none is held, then shuts it down and
 * nulls it in finally, so a client serves one request. The live request and client are kept in
 * fields so cancel() can abort a blocked transfer, which limits an instance to one transfer at a
 * time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FilePipeClient {

	/**
	 * Used as both the connect and the socket-read timeout; HttpConnectionParams takes
	 * milliseconds, so this is 30 seconds.
	 */
	final int timeout = 30000;

	final String tag = "FileTransfer";

	private final String uploadUrl = "http://files.example/upload_new.php";

	private HttpClient httpClient = null;
	private HttpRequestBase request = null;

	/**
	 * Order matters: buildUrl joins these entries in sequence into both the query and the signed
	 * string. Only the entry containing "uid=" is formatted.
	 */
	public static final String[] baseParams = new String[]{
			"format=json",
			"uid=%s"
	};

	public FilePipeClient() {
	}

	/**
	 * Returns the endpoint, then each parameter followed by "&", then "sig=" and the
	 * Utils.md5HexOfString digest of the parameters run together with no separators plus the host
	 * name. For uid "42" the query is format=json&uid=42&sig=, and the digest covers "format=json"
	 * + "uid=42" + host. A null uid is formatted as "null".
	 */
	private String buildUrl(String uid) {
		StringBuilder sb = new StringBuilder();
		sb.append(uploadUrl);
		sb.append("?");

		StringBuilder sb2 = new StringBuilder();
		for (String param : baseParams) {
			if (param.contains("uid=")) {
				param = String.format(param, uid);
			}
			sb.append(param);
			sb.append("&");
			sb2.append(param);
		}

		// the signature covers the parameters followed by the host name
		sb2.append("files.example");
		String sig = Utils.md5HexOfString(sb2.toString());
		sb.append("sig=");
		sb.append(sig);
		return sb.toString();
	}

	public String upload(MessageInfo msgInfo) {
		return upload(msgInfo, false, 7776000);
	}

	public String upload(MessageInfo msgInfo, long expire) {
		return upload(msgInfo, false, expire);
	}

	public String upload(MessageInfo msgInfo, boolean isVoice) {
		return upload(msgInfo, isVoice, 7776000);
	}

	/**
	 * Returns the response body only for status 200 when the body begins with "http". Any other
	 * status, any other body, or an exception gives null.
	 */
	public String upload(MessageInfo msgInfo, boolean isVoice, long expire) {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		String ret = null;
		int recode = 0;
		try {
			// The sender id is the signed uid. The voice parameter is appended after sig, so it is
			// not part of the signed string.
			String url = buildUrl(msgInfo.fromId);
			if (isVoice) {
				url += "&dst_type=mp3";
			}

			request = new HttpPost(url);
			// 设置超时时间
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			request.setParams(httpParameters);

			request.addHeader("X-ST", msgInfo.toAddress);
			request.addHeader("X-US", msgInfo.fromName);
			request.addHeader("X-Expire", String.valueOf(expire));
			if (msgInfo.contentType == 2) {
				request.addHeader("X-Image", "png");
			}

			MultipartBody mb = new MultipartBody();
			if (msgInfo.remark != null) {
				mb.addText("msg", msgInfo.remark);
			}

			// msgInfo.body is used as the path of the local file to send.
			mb.addFile("file", new File(msgInfo.body));

			((HttpPost) request).setEntity(mb);

			HttpResponse response = httpClient.execute(request);
			recode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == recode) {
				ret = EntityUtils.toString(response.getEntity());
				Utils.doNothing(tag, "ret------------:" + ret);
				if (ret != null && ret.startsWith("http")) {
				} else {
					ret = null;
				}
			}
			Utils.doNothing(tag, "recode------------:" + recode);
		} catch (Exception e) {
			ret = null;
			// Aborting releases the connection held by the failed request before the client is
			// shut down below.
			if (request != null) {
				request.abort();
			}
			e.printStackTrace();
		} finally {
			HttpClient client = httpClient;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			// Clearing the field makes the next call build a new client, since this one's
			// connection manager is already shut down.
			httpClient = null;
		}
		return ret;
	}

	/**
	 * Aborts any in-flight request, then shuts down and clears the client. When both fields are
	 * already null, it does nothing.
	 */
	public void cancel() {
		if (request != null) {
			request.abort();
		}
		request = null;
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = null;
	}

	/**
	 * Returns the body bytes only for status 200 with a non-empty body. Other statuses, an empty
	 * or null body, and exceptions all return null.
	 */
	public byte[] download(String path) {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		try {
			request = new HttpGet(path);
			// 设置超时时间
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			request.setParams(httpParameters);

			HttpResponse response = httpClient.execute(request);

			int recode = response.getStatusLine().getStatusCode();
			if (recode != HttpStatus.SC_OK) {
				return null;
			}
			byte[] content = EntityUtils.toByteArray(response.getEntity());
			if (content == null)
				return null;
			if (content.length > 0) {
				return content;
			}
		} catch (Exception e) {
			if (request != null) {
				request.abort();
			}
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return null;
	}

	/**
	 * Works like download, but also appends "&uid=" with the stored account id, so path must
	 * already carry a query string. It sends the nickname and a version header. It also returns
	 * null when the server reports a non-zero Errno.
	 */
	public byte[] downloadWithUid(String path, Context context) {

		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		try {
			MessageRecord2 ai = AccountPrefs.getInstance(context).getAccountInfo();
			String uid = ai.getAccount();
			String nickname = ai.getNickname();
			request = new HttpGet(path + "&uid=" + uid);
			Utils.doNothing(tag, "------------------------------httpGet:"
					+ request.getURI());
			// 设置超时时间
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			request.setParams(httpParameters);
			request.addHeader("X-US", nickname);
			request.addHeader("X-Version", "1.0.0");

			HttpResponse response = httpClient.execute(request);

			int recode = response.getStatusLine().getStatusCode();
			if (recode != HttpStatus.SC_OK) {
				return null;
			}
			Header errno = response.getFirstHeader("Errno");
			Header errmsg = response.getFirstHeader("Errno");
			String errno2 = "";
			// The values are read only when both headers exist. Otherwise errno2 stays empty,
			// which the check below treats as success.
			if (errno != null && errmsg != null) {
				errno2 = errno.getValue();
				String errmsg2 = errmsg.getValue();
				Utils.doNothing(tag, "------------------------------errno:" + errno2);
				Utils.doNothing(tag, "------------------------------errmsg:" + errmsg2);
			}
			// An absent or "0" Errno passes; for example, "3" returns null before the body is
			// read.
			if (!TextUtils.isEmpty(errno2) && !"0".equals(errno2)) {
				return null;
			}
			byte[] content = EntityUtils.toByteArray(response.getEntity());
			if (content == null)
				return null;
			if (content.length > 0) {
				return content;
			}
		} catch (Exception e) {
			if (request != null) {
				request.abort();
			}
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return null;
	}
}
