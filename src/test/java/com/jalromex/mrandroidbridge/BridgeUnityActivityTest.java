/*
 * Checks that the launcher intent resolves to BridgeUnityActivity, that the activity consumes the
 * back key and leaves other keys alone, and that onBackPressed does not finish it.
 */
package com.jalromex.mrandroidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeUnityActivityTest {

	@Test
	public void launcherStartsTheActivityAndBackNeverClosesIt() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest's launcher entry must name this class.
		assertEquals(BridgeUnityActivity.class.getName(), launch.getComponent().getClassName());

		BridgeUnityActivity activity = Robolectric.buildActivity(BridgeUnityActivity.class, launch).setup().get();
		// true means the key was consumed; MENU must fall through with false.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}
}
