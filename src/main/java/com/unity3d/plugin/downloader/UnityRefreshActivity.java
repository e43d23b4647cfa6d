/*
 * Finishes as soon as it is created, so it shows nothing.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.os.Bundle;

public class UnityRefreshActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		finish();
    }
}
