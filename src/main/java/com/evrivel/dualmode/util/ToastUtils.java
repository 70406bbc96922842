/*
 * Shows toasts through one shared Toast, so a new message replaces the text of the one on screen
 * instead of queuing behind it.
 */
package com.evrivel.dualmode.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	/**
	 * Created on first use from the application context; its duration is fixed then, so later
	 * calls of either length change only the text.
	 */
	private static Toast mToast;
	
	public static void shortToast(Context context, String str) {
		if(mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}
	
	public static void shortToast(Context context, int id) {
		if(mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(id);
		}
		mToast.show();
	}
	
	public static void longtToast(Context context, String str) {
		if(mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}
	
	public static void longtToast(Context context, int id) {
		if(mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_LONG);
		} else {
			mToast.setText(id);
		}
		mToast.show();
	}
	
}
