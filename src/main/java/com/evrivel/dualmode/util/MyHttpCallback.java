/*
 * Base callback with empty hooks; callers override only the events they need, and MyHttpUtils
 * relays each event here.
 */
package com.evrivel.dualmode.util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

@SuppressWarnings("rawtypes")
public class MyHttpCallback {
	
	public void onStart(){
	}
	
	public void onSuccess(ResponseInfo<String> responseInfo){
		
	}
	public void onFailure(HttpException error, String msg){
		
	};
	
}
