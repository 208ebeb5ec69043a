package com.obtator.hybrazil.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM registration id in the app's SharedPreferences.
 */
public class AndroidSystemUtil {

	public static final String PREFERENCES_GCM = "GcmPreferences";
	public static final String PREFERENCES_REGISTRATION_ID = "RegistrationId";

	/** The stored id, or "" when the device has not registered yet. */
	public static String getRegistrationId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_GCM, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCES_REGISTRATION_ID, "");
	}

	public static void storeRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_GCM, Context.MODE_PRIVATE).edit();
		editor.putString(PREFERENCES_REGISTRATION_ID, regId);
		editor.commit();
	}
}
