// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Sends each request on its own worker thread with HttpURLConnection (the proxy comes from
 * http.proxyHost/http.proxyPort); the answer is read as a UTF-8 String and handed to the
 * callback on the main thread.
 */
public class HttpUtils {

	private long mCacheExpiry;
	private int mTimeout = 15000;

	/** 0 lets no cached answer be reused. */
	public void configCurrentHttpCacheExpiry(long expiry) {
		mCacheExpiry = expiry;
	}

	/** Connect and read timeout in ms. */
	public void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		// A positive expiry only lets HttpURLConnection use an installed response cache, and its
		// length is never read; xUtils keeps GET answers in its own memory cache for that many ms.
		final boolean useCaches = mCacheExpiry > 0;
		final int timeout = mTimeout;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String fail;
				HttpException error;
				try {
					String form = params == null ? "" : params.toFormString();
					String target = url;
					if (method == HttpMethod.GET && form.length() > 0) {
						target += (url.contains("?") ? "&" : "?") + form;
					}
					// 与Android的网络库一样，把地址里的中文等字符按UTF-8百分号编码
					HttpURLConnection conn = (HttpURLConnection) new URL(new URI(target).toASCIIString()).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setUseCaches(useCaches);
					if (method == HttpMethod.POST) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final ResponseInfo<T> info = new ResponseInfo<T>((T) read(conn.getInputStream()));
						conn.disconnect();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(info);
							}
						});
						return;
					}
					// The message carries the status code and the reason; xUtils passes only the
					// reason and keeps the code in the exception.
					fail = code + " " + conn.getResponseMessage();
					error = new HttpException(fail, null);
					conn.disconnect();
				} catch (IOException | URISyntaxException e) {
					fail = e.toString();
					error = new HttpException(fail, e);
				}
				final String msg = fail;
				final HttpException ex = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(ex, msg);
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
