/*
 * Stand-in for the AdX tracking SDK, an ad-attribution service that is not to be had here. It
 * sends nothing anywhere: each call logs its arguments under the tag "AdXConnect".
 */
package com.AdX.tag;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Arrays;

public class AdXConnect {
	private static final String TAG = "AdXConnect";

	public static void getAdXConnectInstance(Context context, boolean flag, int value) {
		log(context, "connect", flag, value);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		log(context, "event", event, data, currency);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency, String customData) {
		log(context, "event", event, data, currency, customData);
	}

	/** No install campaign is known to a stand-in. */
	public static String getAdXReferral(Context context, int value) {
		log(context, "referral", value);
		return "";
	}

	public static String getAdXDeviceID(Context context) {
		log(context, "device id");
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static void log(Context context, String call, Object... args) {
		Log.i(TAG, context.getPackageName() + " " + call + " " + Arrays.toString(args));
	}
}
