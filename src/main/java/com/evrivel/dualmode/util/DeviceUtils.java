/*
 * Reads phone identifiers from Android system services: the SIM's line number and serial number
 * through TelephonyManager, and the device's ANDROID_ID from secure settings.
 */
package com.evrivel.dualmode.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	
	public static String getTelephone(Context context) {
		TelephonyManager telePhone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The number comes from the SIM and can be null or empty when it is not stored there.
		return telePhone.getLine1Number();
	}
	
	public static String getSimSeriaNo(Context context) {
		TelephonyManager telePhone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telePhone.getSimSerialNumber();
	}
	
	
    public static String getLocalDeviceId(Context context) {
    	return Settings.Secure.getString(context.getContentResolver(), 
    			Settings.Secure.ANDROID_ID);
    }
    
    
}
