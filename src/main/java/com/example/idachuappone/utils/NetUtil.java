package com.example.idachuappone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.lidroid.xutils.HttpUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class NetUtil {
	/**
	 * Synchronized on the class, so only one thread at a time opens a connection here; the caller
	 * owns the returned stream and must close it.
	 */
	private static synchronized InputStream httpGet(String url)
			throws Exception {
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(mUrl.openConnection());
		return conn.getInputStream();
	}

	private static InputStream getHttpStream(String strUrl, String image) {
		// strUrl must already hold a query string, since the image is joined with '&': base?x=1
		// with image 7 gives base?x=1&image=7. On failure null is returned.
		String imgUrl = strUrl + "&image=" + image;
		InputStream stream = null;
		try {
			stream = httpGet(imgUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * 加载远程图片
	 *
	 * @param strUrl
	 * @return
	 */
	public static Drawable getNetImage(final String strUrl, final String image, final ImageCallBack callBack) {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, and the callback runs on that thread.
		final Handler servHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.imageLoaded((Drawable) msg.obj, String.valueOf(msg.arg1));
			}
		};
		new Thread() {
			public void run() {
				InputStream imgIs = getHttpStream(strUrl, image);
				BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(imgIs, image);
				// If the download failed, imgIs is null and drawable is null; close throws and the
				// exception is ignored, so no message is sent and the callback never fires.
				try {
					imgIs.close();
				} catch (Exception e) {
				}
				if (drawable != null) {
					Message msg = servHandler.obtainMessage();
					// image must parse as an int. The sign handed back is the parsed number, so an
					// image of "07" returns as "7", and a non-numeric image ends the thread
					// without a callback.
					msg.arg1 = Integer.parseInt(image);
					msg.obj = drawable;
					servHandler.sendMessage(msg);
				}
			}
		}.start();
		return null;
	}

	/**
	 * 回调类
	 */
	public interface ImageCallBack {
		void imageLoaded(Drawable imageDrawable, String sign);

	}

	public static String unescapeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		Pattern regPes = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
		Matcher mat = regPes.matcher(str);
		while (mat.find()) {
			mat.appendReplacement(sb, String.valueOf((char) Integer.parseInt(mat.group(1), 16)));
		}
		mat.appendTail(sb);
		return sb.toString().replace("\\", "");
	}

	public static String unescapeUnicodealipay(String str) {
		StringBuffer sb = new StringBuffer();
		Pattern regPes = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
		Matcher mat = regPes.matcher(str);
		while (mat.find()) {
			mat.appendReplacement(sb, String.valueOf((char) Integer.parseInt(mat.group(1), 16)));
		}
		mat.appendTail(sb);
		return sb.toString();
	}

	public static String unEscapeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		Pattern regPes = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
		Matcher mat = regPes.matcher(str);
		while (mat.find()) {
			mat.appendReplacement(sb,
					String.valueOf((char) Integer.parseInt(mat.group(1), 16)));
		}
		mat.appendTail(sb);
		// Literal \r\n pairs are removed before the backslashes; in the other order they would
		// leave stray r and n letters behind.
		return sb.toString().replace("\\r\\n", "").replace("\\", "");
	}

	/**
	 * get方式请求数据
	 *
	 * @param context
	 * @param url
	 * @param cachems
	 * @param callback
	 */
	public static void get(Context context, String url, int cachems, com.lidroid.xutils.http.callback.RequestCallBack<String> callback) {
		List<Header> headers = getHeaders(context);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.setHeaders(headers);
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry is set on a fresh HttpUtils each call, so cachems applies only to this
		// request.
		httpUtils.configCurrentHttpCacheExpiry(cachems);
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, params, callback);
	}

	/**
	 * post方式发送数据
	 *
	 * @param context
	 * @param url
	 * @param map
	 * @param callback
	 */
	public static void post(Context context, String url, Map<String, String> map, com.lidroid.xutils.http.callback.RequestCallBack<String> callback) {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		List<Header> headers = getHeaders(context);
		params.setHeaders(headers);
		// Each map entry becomes one form body field; a null map throws before anything is sent.
		for (String temp : map.keySet()) {
			params.addBodyParameter(temp, map.get(temp));
		}
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, callback);
	}

	/**
	 * 网络异常
	 *
	 * @param context
	 */
	public static void netFail(Context context, Dialog dialog, boolean isDialog) {
		// dialog is touched only when isDialog is true, so it may be null otherwise.
		if (isDialog) {
			dialog.dismiss();
		}
		MainToast.show(context, context.getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
	}

	/*
	* 返回请求头
	*/
	public static List<Header> getHeaders(Context context) {
		// A missing token becomes the text "null" through String.valueOf, so the cookie then reads
		// auth=null.
		String auth = String.valueOf(PrefUtil.getInstance(context).getAuth());
		auth = URLEncoder.encode(auth);
		String model = android.os.Build.MODEL;
		String release = android.os.Build.VERSION.RELEASE;
		String fingerprint = Build.FINGERPRINT;
		String miuiid;
		try {
			// Keeps the text before the last ":user", then the part after its last '/':
			// a/b/c:9/X/123:user/keys gives 123. A fingerprint without ":user" throws and falls
			// back.
			miuiid = fingerprint.substring(0, fingerprint.lastIndexOf(":user"));
			miuiid = miuiid.substring(miuiid.lastIndexOf("/") + 1);
		} catch (Exception e) {
			miuiid = "no miuid";
		}
		List<Header> headers = new ArrayList<Header>();
		Header cookieHeader = new BasicHeader("Cookie", "auth=" + auth + "; city_id=" + AppShareData.city_id);
		Header userAgentHeader = new BasicHeader("User-Agent", model + "; Android " + release + " " + miuiid + "; idachu " + getVersionName(context));
		headers.add(cookieHeader);
		headers.add(userAgentHeader);
		return headers;
	}

	/**
	 * @param context 增加安卓 版本号
	 * @return
	 */

	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		String versionName;
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "-1";
		}
		return versionName;
	}
}
