/*
 * Extends CBUnityPlayerActivity to swallow the back key. onKeyDown reports back as consumed and
 * returns false for every other key, without calling the superclass.
 */
package com.jalromex.mrandroidbridge;

import android.view.KeyEvent;

import com.chartboost.sdk.unity.CBUnityPlayerActivity;

public class BridgeUnityActivity extends CBUnityPlayerActivity {

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored.
	}
}
