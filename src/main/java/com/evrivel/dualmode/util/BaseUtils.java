/*
 * Small helpers for dp-to-pixel conversion, window size in pixels and a null-tolerant list
 * emptiness check.
 */
package com.evrivel.dualmode.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

public class BaseUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 5dp gives
		// 7.5 + 0.5 = 8px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		// Filled from the activity's default display, so the sizes are in that display's pixels.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getWindowWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}
}
