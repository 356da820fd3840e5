package com.belronia;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidID {

	/**
	 * Returns the telephony device ID, or ANDROID_ID when it is absent. The result is null if
	 * neither exists.
	 */
	public static String GetID(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		if (deviceID == null) { // No telephony device ID available
			deviceID = Settings.Secure.getString(activity.getContentResolver(),
			                                 Settings.Secure.ANDROID_ID);
		}
		return deviceID; // Either the telephony device ID or the Android ID
	}

}
