/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome through
 * callbacks. The caller sets the url, form parameters or a raw body, and listeners, then calls
 * start. doInBackground calls runRequest, which checks the active mobile network for a proxy, then
 * picks requestBytes, requestStream, requestString or requestBytesPost by resultType. Each request
 * method builds its own DefaultHttpClient, reports the HTTP status or a substitute failure code to
 * the status listener, and shuts the client down when done. The result listener gets the value
 * unless the task was cancelled.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Android AsyncTask包装类，易用的 Ajax 请求。
 * 
 *	각종 http 프로토콜 요청을 수행. 
 *	post/get 방식 요청, gzip 압축 응답, proxy 지원, byte/stream/문자열 응답 지원. 
 */
@SuppressWarnings("unchecked")
public class RequestTask extends AsyncTask {

	/**
	 * Each listener is optional; every call site checks for null before invoking it.
	 */
	private CancelCallback cancelListener;
	private StatusCallback statusListener;
	private ResultCallback resultListener;

	private int resultType = 0; // 응답 결과 유형
	private int method = 0;// 요청방식: 0: post, 그 외: get
	private String url = "";
	/**
	 * Name-value pairs for an x-www-form-urlencoded POST; when non-empty they take precedence over
	 * body.
	 */
	private HashMap formParams; // post method
	/**
	 * Sent only when method is 0 and formParams yields no entity.
	 */
	private byte[] body; // post raw data

	/**
	 * Holds the last real HTTP status read from a response; the substitute codes sent from the
	 * catch blocks are not stored here.
	 */
	private int statusCode;
	/**
	 * Counts one-second sleeps in runRequest's wait loop, starting from zero.
	 */
	private int waitCount;
	private NetworkStateManager networkManager;
	private ConnectivityManager connectivityManager;
	/**
	 * Used only when useProxy is true, always with port 80; detectProxy may replace the default
	 * set in the constructor.
	 */
	private String proxyHost;
	/**
	 * When true, requestString and requestBytes send Accept-Encoding; whether a response is
	 * decompressed depends on its Content-Encoding header, not on this flag.
	 */
	private boolean gzipEnabled;

	private int retryCount = 0;
	private boolean useProxy = false;// proxy 사용 여부
	/**
	 * While true, runRequest sleeps before sending the request.
	 */
	private boolean waiting = false;

	/**
	 * 요청 생성
	 * 
	 * @param context 应用context。
	 * @param resultType 结果类型：0 byte[]，1 InputStream，3 String，4 byte[]（强制 POST）。
	 * @param method 요청 방식(method)：0 POST，其他 GET。
	 * @param isGzipEnabled 是否支持 gzip 压缩。
	 */
	public RequestTask(Context context, int resultType, int method, boolean isGzipEnabled) {
		// resultType and method are stored as given; a resultType other than 0, 1, 3 or 4 yields a
		// null result.
		this.resultType = resultType;
		this.method = method;
		
		
		this.proxyHost = "10.0.0.172"; // 默认IP,10.0.0.172
		// Shares the process-wide NetworkStateManager, so the ConnectivityManager comes from
		// whichever Context created it first.
		networkManager = NetworkStateManager.getInstance(context);
		connectivityManager = networkManager.getConnectivityManager();
		
		//设置是否支持压缩
		this.gzipEnabled = isGzipEnabled;
	}

	
	/**
	 * Turns the map into UTF-8 form-encoded pairs in HashMap iteration order, e.g. {a=1, b=x y}
	 * gives a body like a=1&b=x+y. Returns null for a null or empty map, or if UTF-8 is
	 * unsupported, which makes callers fall back to body.
	 */
	private UrlEncodedFormEntity buildFormEntity(HashMap<String, String> paramHashMap){
		if (paramHashMap != null && paramHashMap.size() > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Iterator iter = paramHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				BasicNameValuePair nameValuePair = new BasicNameValuePair(
						(String) entry.getKey(), (String) entry.getValue());
				params.add(nameValuePair);
			}
			try {
				//表單編碼（x-www-form-urlencoded）
				UrlEncodedFormEntity UrlEncodedFormEntity = new UrlEncodedFormEntity(params, "utf-8");
				return UrlEncodedFormEntity;
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}else{
			return null;
		}
		
	}
	
	/**
	 * Sets useProxy only on a mobile network whose lower-cased extra info contains cmwap or ctwap;
	 * the ctwap case also switches proxyHost. It never clears useProxy, and with no active network
	 * or on Wi-Fi it changes nothing.
	 */
	private void detectProxy() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();//获取激活中的网络信息
		if(networkInfo != null){
            int type = networkInfo.getType();//获取网络类型

			// Only TYPE_MOBILE passes this test; Wi-Fi and every other network type skip proxy
			// detection.
			if (type!=ConnectivityManager.TYPE_WIFI && type == ConnectivityManager.TYPE_MOBILE){// 0
            	String extraInfo = networkInfo.getExtraInfo();//获取网络名称
            	
				if (extraInfo != null) {
					extraInfo = extraInfo.toLowerCase();//小写
					// Example: extra info "CMWAP" becomes "cmwap", matches here, and keeps the
					// default proxyHost.
					if (extraInfo.indexOf("cmwap") != -1) {// cmwap 接入点，使用代理
						useProxy = true;
					} else if (extraInfo.indexOf("ctwap") != -1) { // ctwap 接入点，使用代理
						useProxy = true;
						proxyHost = "10.0.0.200";
					}
				}
            }
		}
	}

	/**
	 * Proxy detection runs first so the request methods see the final useProxy and proxyHost, then
	 * the optional wait, then dispatch by resultType.
	 */
	private void runRequest() {
		
		// 网络状态探测，改变请求参数
		detectProxy();
		
		// 处于等待状态时，最多等待约 10 秒
		if (waiting) {
			// Waiting is cleared once waitCount passes 10; starting from zero the loop sleeps 12
			// times (counts 0 through 11) before exiting, unless another thread clears waiting
			// sooner.
			while (waiting) {
				if (waitCount > 10) {
					waiting = false;
				}
				waitCount++;
				try {
					// Interrupts and other sleep failures are swallowed and the loop just checks
					// again.
					Thread.sleep(1000);// 每1秒检查一次

				} catch (Exception e) {
				}
			}
		}

		Object result = null;

		// resultType 2 or any unlisted value falls to default, leaving result null, which is still
		// passed to the listener.
		switch (resultType) {
		case 0:// byte
			result = requestBytes(url);
			break;
		case 1:// InputStream
			result = requestStream(url);
			break;
		case 3:// String
            result = requestString(url);
            break;
        case 4:
        	// byte，强制使用 POST
        	result = requestBytesPost(url);
        	break;		
        default:
        	break;
		}
				
		// A result finishing after cancel is dropped.
		if (!isCancelled() && resultListener != null) {
			// Called from doInBackground, so onResult runs on the background thread, not the UI
			// thread.
			resultListener.onResult(this, result);
		}
	}

	
	/**
	 * Returns the UTF-8 body on status 200, gunzipping it when any Content-Encoding header
	 * mentions gzip; returns null for any other status, after a caught failure, or when gzip
	 * decoding throws.
	 */
	private String requestString(String urlStr) {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase requestBase = null;// 使用基础 HTTP 请求类。支持GET，POST
		if (this.method == 0) {
			requestBase = new HttpPost(urlStr);
		} else {
			requestBase = new HttpGet(urlStr);
		}

		if (useProxy) {//根据网络状况决定是否使用proxy
			HttpParams httpParams = httpClient.getParams();
			ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost,80));
			requestBase.setParams(httpParams);
		}

		// Both timeouts are 20000 ms: one for opening the connection, one for waiting on socket
		// reads.
		BasicHttpParams httpParameters = new BasicHttpParams();

		int connectionTimeout = 20000;
		int socketTimeout = 20000;
		
		//设置链接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);// 连接超时
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);// 读写超时
		requestBase.setParams(httpParameters);

		if (gzipEnabled) {// 支持gzip，设置http 请求 header
			requestBase.setHeader("Accept-Encoding", "gzip, deflate");
		}

		// A body is attached only for POST; form parameters win over the raw body, and with
		// neither the POST goes out empty.
		if (this.method == 0) {
			
			//获取表单数据
			UrlEncodedFormEntity entity = buildFormEntity(formParams);
			if (entity != null) {
				requestBase.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");

				((HttpPost) requestBase).setEntity(entity);
			} else if (body != null) {
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body);
				((HttpPost) requestBase).setEntity(byteArrayEntity);
			}
		}

		String result = null;
		try {
			// 发送请求数据，获得返回对象
			HttpResponse response = httpClient.execute(requestBase);

			// 状态写回
			statusCode = response.getStatusLine().getStatusCode();
			// The real status is reported before the body is read, so if reading then throws, the
			// listener gets a second, substitute code.
			if (statusListener != null) {
				statusListener.onStatus(this, statusCode);
			}

			if (statusCode == HttpStatus.SC_OK) {// 请求成功
				
				boolean isZip = false;
				//检查是否为 gzip 压缩的响应
				Header[] headers = response.getHeaders("Content-Encoding");
				// Any Content-Encoding value containing gzip, in any letter case, selects
				// decompression; deflate bodies are not decoded.
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String encoding = headers[i].getValue();
						if (encoding != null
								&& encoding.toLowerCase().indexOf("gzip") > -1) {
							isZip = true;
							break;
						}
					}
				}
				if (!isZip) {
					result = EntityUtils.toString(response.getEntity(), "utf-8");
				} else {
					GZIPInputStream inputStream = null;
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						inputStream = new GZIPInputStream(response.getEntity()
								.getContent());// 使用GZIPInput流读取返回的压缩数据

						// Copies up to 1024 bytes per read; a read returning 0 or -1 ends the
						// loop.
						byte[] buffer = new byte[1024];
						int available = inputStream.read(buffer);
						while (available > 0) {
							bos.write(buffer, 0, available);
							available = inputStream.read(buffer);
						}
						try {
							bos.close();
						} catch (Exception e) {}

						// If decompression throws, this assignment is skipped and the method
						// returns null with no further status callback.
						result = new String(bos.toByteArray(), "utf-8");
					} catch (Exception e) {

					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {}
						}
					}

				}
			}
		} catch (OutOfMemoryError e) {
			// Failures map to substitute codes: OutOfMemoryError 413, IllegalArgumentException
			// 400, IOException 500, anything else 503; each one also aborts the request.
			if (statusListener != null) {
				statusListener.onStatus(this, 413);
			}
			requestBase.abort();
		} catch (IllegalArgumentException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 400);
			}
			requestBase.abort();
		} catch (IOException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 500);
			}
			requestBase.abort();
		} catch (Exception e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 503);
			}
			requestBase.abort();
		} finally {
			// Runs on every path; the response entity cannot be read after the client's connection
			// manager is shut down.
			httpClient.getConnectionManager().shutdown();//关闭连接
		}

		return result;
	}

	/**
	 * Returns the response content on 200, read whole before the connection closes, otherwise null.
	 * No Accept-Encoding header is set here.
	 */
	private InputStream requestStream(String urlStr) {
	
		HttpClient httpClient = new DefaultHttpClient();

		// 使用基础 HTTP 请求类。支持GET，POST
		HttpRequestBase requestBase = null;
		if (this.method == 0) {
			requestBase = new HttpPost(urlStr);
		} else {
			requestBase = new HttpGet(urlStr);
		}

		if (useProxy) {
			HttpParams httpParams = httpClient.getParams();
			ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost,80));
			requestBase.setParams(httpParams);
		}

		BasicHttpParams httpParameters = new BasicHttpParams();

		int connectionTimeout = 20000;
		int socketTimeout = 20000;

		//设置链接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters,connectionTimeout);// 连接超时
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);// 读写超时
		
		requestBase.setParams(httpParameters);

		if (this.method == 0) {

			UrlEncodedFormEntity entity = buildFormEntity(formParams);
			if (entity != null) {
				requestBase.setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) requestBase).setEntity(entity);
			} else if (body != null){
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body);
				((HttpPost) requestBase).setEntity(byteArrayEntity);
			}
		}

		try {
			// 发送请求数据，获得返回对象
			HttpResponse response = httpClient.execute(requestBase); 

			// 状态写回
			statusCode = response.getStatusLine().getStatusCode();
			if (statusListener != null) {
				statusListener.onStatus(this, statusCode);
			}

			if (statusCode == HttpStatus.SC_OK) {// 请求成功
				// Buffers the whole entity into memory so the returned stream still works after
				// the finally block shuts the client down; a gzip-encoded body is returned still
				// compressed.
				return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));

			} else {
				// For a non-200 status the listener has already received that status, and the
				// caller gets null.
				return null;
			}
		} catch (OutOfMemoryError e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 413);
			}
			requestBase.abort();
		} catch (IllegalArgumentException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 400);
			}
			requestBase.abort();
		} catch (IOException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 500);
			}
			requestBase.abort();
		} catch (Exception e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 503);
			}
			requestBase.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	
	/**
	 * doInBackground ignores the argument passed here and reads the url field, so setUrl must come
	 * before start; AsyncTask allows execute only once per instance.
	 */
	public void start() {
		super.execute(url);
	}

	public void setCancelListener(CancelCallback cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setResultListener(ResultCallback resultListener) {
		this.resultListener = resultListener;
	}

	public void setStatusListener(StatusCallback statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Trims and removes every CR and LF, e.g. " a/b\r\n" becomes "a/b". A null url keeps the
	 * previous value, which starts empty.
	 */
	public void setUrl(String url) {
		if (url != null) {
			try {
				this.url = url.trim();
				this.url = this.url.replaceAll("\r\n", "");
				this.url = this.url.replaceAll("\r", "");
				this.url = this.url.replaceAll("\n", "");
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * post 提交按参数
	 * 
	 * @param name 参数名。
	 * @param value 参数字符串值。
	 */
	public void addParam(String name, String value) {
		// Creates the map on first use; a repeated name overwrites the earlier value, so each name
		// is sent once.
		if (formParams == null) {
			formParams = new HashMap();
		}

		formParams.put(name, value);
	}

	/**
	 * post 提交按照body。
	 * 
	 * @param body 提交的 body 数据。
	 */
	public void setBody(byte[] body) {
		// Used only when no form parameters were added; the array is kept by reference.
		this.body = body;
	}

	/**
	 * Forces POST by overwriting method, which also affects any later request made by this task.
	 */
	public byte[] requestBytesPost(String urlStr) {
		method = 0;
		return requestBytes(urlStr);
	}
	
	/**
	 * Same setup as requestString; returns the raw or gunzipped bytes on status 200 and null
	 * otherwise.
	 */
	public byte[] requestBytes(String urlStr) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase requestBase = null;
		if (this.method == 0) {
			requestBase = new HttpPost(urlStr);
		} else {
			requestBase = new HttpGet(urlStr);
		}

		if (useProxy) {
			HttpParams httpParams = httpClient.getParams();
			ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, 80));
			requestBase.setParams(httpParams);
		}

		BasicHttpParams httpParameters = new BasicHttpParams();

		int connectionTimeout = 20000;
		int socketTimeout = 20000;

		//设置 HTTP Connection 的一些 HTTP 参数
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);// 连接超时时间，单位ms
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);// 读写超时时间
		requestBase.setParams(httpParameters);

		if (gzipEnabled) {
			requestBase.setHeader("Accept-Encoding", "gzip, deflate");
		}

		if (this.method == 0) {

			UrlEncodedFormEntity entity = buildFormEntity(formParams);
			if (entity != null) {
				requestBase.setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
				((HttpPost) requestBase).setEntity(entity);
			} else if (body != null) {
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body);
				((HttpPost) requestBase).setEntity(byteArrayEntity);
			}
		}

		try {
			// 发送请求数据，获得返回对象
			HttpResponse response = httpClient.execute(requestBase); 

			// 状态写回
			statusCode = response.getStatusLine().getStatusCode();
			if (statusListener != null) {
				statusListener.onStatus(this, statusCode);
			}

			if (statusCode == HttpStatus.SC_OK) {// 请求成功
				boolean isZip = false;
				//检查是否为 gzip 压缩的响应
				Header[] headers = response.getHeaders("Content-Encoding");
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String encoding = headers[i].getValue();
						if (encoding != null
								&& encoding.toLowerCase().indexOf("gzip") > -1) {
							isZip = true;
							break;
						}
					}
				}

				if (!isZip) {
					//获取返回数据
					return EntityUtils.toByteArray(response.getEntity());
				} else {
					// Stays null if decompression throws, so a failed gzip decode returns null
					// after the stack trace is printed.
					byte[] resultBytes = null;
					GZIPInputStream inputStream = null;
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						inputStream = new GZIPInputStream(response.getEntity().getContent()); //使用GZIPInput流读取返回的压缩数据

						byte[] buffer = new byte[1024];
						int available = inputStream.read(buffer);
						while (available > 0) {
							bos.write(buffer, 0, available);
							available = inputStream.read(buffer);
						}
						try {
							bos.close();
						} catch (Exception e) {}
						resultBytes = bos.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {}
						}
					}

					return resultBytes;
				}
			}
		} catch (OutOfMemoryError e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 413);
			}
			requestBase.abort();
		} catch (IllegalArgumentException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 400);
			}
			requestBase.abort();
		} catch (IOException e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 500);
			}
			requestBase.abort();
		} catch (Exception e) {
			if (statusListener != null) {
				statusListener.onStatus(this, 503);
			}
			requestBase.abort();
		} finally {
			//연결 관리자 종료
			httpClient.getConnectionManager().shutdown();
		}

		// Reached for a non-200 status and after any caught failure.
		return null;
	}

	/**
	 * Ignores its arguments and returns null; results reach the caller only through resultListener
	 * inside runRequest.
	 */
	@Override
	public Object doInBackground(Object... args) {
		this.runRequest();
		return null;
	}

	@Override
	protected void onCancelled() {
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
		super.onCancelled();
	}

}
