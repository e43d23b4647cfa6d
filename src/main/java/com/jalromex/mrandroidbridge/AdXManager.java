/*
 * Static front for AdXConnect calls. AppLaunched must be called first, because it stores the
 * Context that every later call passes on; it also connects, with the second argument true on
 * later launches, and sends a Launch event. The other methods send sale or custom events, or read
 * the referral and device ID.
 */
package com.jalromex.mrandroidbridge;

import android.content.Context;

import com.AdX.tag.AdXConnect;

public class AdXManager {

	private static Context _context;

	public static void AppLaunched(Context context, boolean firstLaunch) {
		_context = context;
		AdXConnect.getAdXConnectInstance(_context, ! firstLaunch, 0);
		AdXConnect.getAdXConnectEventInstance(_context, "Launch", "",  "");
	}


	public static String GetReferral() {
		return AdXConnect.getAdXReferral(_context, 0);
	}


	public static void SendSaleEvent(String eventName, String amount, String currency) {
		AdXConnect.getAdXConnectEventInstance(_context, eventName, amount,  currency);
	}


	public static void SendCustomEvent(String eventName, String customData) {
		AdXConnect.getAdXConnectEventInstance(_context, eventName, "",  "", customData);
	}


	public static String GetDeviceID() {
		return AdXConnect.getAdXDeviceID(_context);  
	}
}
