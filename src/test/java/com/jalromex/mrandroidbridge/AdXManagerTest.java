/*
 * Checks that each AdXManager call reaches the AdXConnect SDK class with the Context handed to
 * AppLaunched, by reading back, in call order, the lines that class logs under its tag.
 */
package com.jalromex.mrandroidbridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdXManagerTest {

	@Test
	public void callsReachTheSdkWithTheLaunchedContext() {
		Activity activity = Robolectric.buildActivity(BridgeUnityActivity.class).setup().get();
		// The value that getAdXDeviceID reads back from secure settings.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");

		AdXManager.AppLaunched(activity, true);
		AdXManager.SendSaleEvent("Sale", "4.99", "EUR");
		AdXManager.SendCustomEvent("Level", "3");
		assertEquals("device-42", AdXManager.GetDeviceID());

		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdXConnect"))
			calls.add(item.msg);
		String app = "com.jalromex.mrandroidbridge ";
		// Each line starts with the package name; the custom event carries empty data and currency
		// before its custom value.
		assertEquals(Arrays.asList(app + "connect [false, 0]", app + "event [Launch, , ]",
				app + "event [Sale, 4.99, EUR]", app + "event [Level, , , 3]", app + "device id []"), calls);
	}
}
