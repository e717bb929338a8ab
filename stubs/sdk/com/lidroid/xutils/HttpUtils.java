/*
 * Stand-in for the xUtils 2 HTTP client (not the maker's code): real HTTP through
 * java.net.HttpURLConnection on a background thread, the callback on the main thread.
 * GET, POST with a form body, multipart when a File parameter is added. A status of 300 or
 * more, or an I/O error, calls onFailure.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Runs each request on a shared cached thread pool, counts it in RUNNING until its result is
 * posted, and delivers the whole body as a UTF-8 string through onStart, then onSuccess or
 * onFailure, never onLoading.
 */
public class HttpUtils {
	static final ExecutorService POOL = Executors.newCachedThreadPool();
	static final AtomicInteger RUNNING = new AtomicInteger();
	private static final String BOUNDARY = "----xutils-stand-in-boundary";

	/** Requests and image loads whose result is not yet posted to the main thread (a test harness waits for none). */
	public static int running() {
		return RUNNING.get();
	}

	/**
	 * The expiry is ignored and nothing is cached here, unlike the library, which keeps responses
	 * for that long.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		RUNNING.incrementAndGet();
		POOL.execute(new Runnable() {
			public void run() {
				Runnable result;
				try {
					final String body = request(method, url, params == null ? new RequestParams() : params);
					result = new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							// The cast is unchecked, so a callback typed to anything but String
							// still gets a String as its result.
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					};
				} catch (final HttpException e) {
					result = new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				main.post(result);
				RUNNING.decrementAndGet();
			}
		});
	}

	static String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method.name());
			for (Header h : params.headers.values()) {
				conn.setRequestProperty(h.getName(), h.getValue());
			}
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params.files.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (String[] p : params.body) {
						sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
								.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
					}
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(sb.toString().getBytes("UTF-8"));
					out.close();
				} else {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (String[] p : params.body) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
								+ (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
					}
					for (Map.Entry<String, File> f : params.files.entrySet()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
								+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(f.getValue());
						copy(in, out);
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException("HTTP " + status);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
