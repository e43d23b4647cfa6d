/*
 * Stand-in for Chartboost's Unity activity, which sits over Unity's own player activity: an
 * engine and an ad service that are not to be had here. A plain Activity, nothing more.
 */
package com.chartboost.sdk.unity;

import android.app.Activity;

public class CBUnityPlayerActivity extends Activity {
}
