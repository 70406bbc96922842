package com.evrivel.dualmode.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	
	public static String getTelephone(Context context) {
		TelephonyManager telePhone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the SIM card does not store its
		// own number.
		String telePhoneStr = telePhone.getLine1Number();
		return telePhoneStr;
	}
	
	public static String getSimSeriaNo(Context context) {
		TelephonyManager telePhone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneSimSeriaNo = telePhone.getSimSerialNumber();
		return phoneSimSeriaNo; 
	}
	
	
    public static String getLocalDeviceId(Context context) {
    	// ANDROID_ID comes from secure settings, so reading it needs no telephony permission.
    	String deviceId = Settings.Secure.getString(context.getContentResolver(), 
    			Settings.Secure.ANDROID_ID);
    	return deviceId;
    }
    
    
}
