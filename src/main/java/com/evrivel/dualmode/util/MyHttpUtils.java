/*
 * Wraps the xUtils HttpUtils client so GET and POST requests bypass the response cache and use a
 * ten-second timeout. Each request relays start, success and failure to an optional
 * MyHttpCallback. On failure a toast first tells the user whether the network is down or the
 * request failed, chosen by isNetworkConnected.
 */
package com.evrivel.dualmode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.altavex.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyHttpUtils extends HttpUtils {
	
	/**
	 * Used only for the failure toasts and the connectivity check.
	 */
	private Context mContext;
	
	public MyHttpUtils(Context context) {
		this.mContext = context;
	}
	
	public void doPost(String url, RequestParams params, final MyHttpCallback callback) {
		// A cache expiry of 0 sends every call to the network, and 2000 * 5 gives a 10000 ms
		// timeout; both are set on this client instance, not per request.
		this.configCurrentHttpCacheExpiry(0);
		this.configTimeout(2000 * 5);
		this.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The callback is optional; with null, only the failure toast is shown.
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (callback != null) {
					callback.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The toast is shown in both branches, even when the caller also handles the
				// failure.
				boolean isConnected = isNetworkConnected(mContext);
				if(isConnected) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}
				
				if (callback != null) {
					callback.onFailure(error, msg);
				}
			}

		});
	}
	
	public void doGet(String url, final MyHttpCallback callback) {
		// Same configuration and relaying as doPost, for a GET without parameters.
		this.configCurrentHttpCacheExpiry(0);
		this.configTimeout(2000 * 5);
		this.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (callback != null) {
					callback.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				boolean isConnected = isNetworkConnected(mContext);
				if(isConnected) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}
				
				if (callback != null) {
					callback.onFailure(error, msg);
				}
			}

		});
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise reports
	 * whether the active network is available.
	 */
	public static boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}

	
}
