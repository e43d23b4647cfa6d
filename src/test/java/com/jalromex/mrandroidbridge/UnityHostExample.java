/*
 * Runs the whole host flow in one method and prints each result. It launches the game activity,
 * tries the back key, sends the AdX calls, writes a version-5 expansion file with a stored video,
 * starts VideoPlayerActivity with the same extras a game script passes, plays the video to its
 * end, and creates UnityRefreshActivity. Robolectric only records started activities, so each one
 * is built by hand from its intent.
 */
package com.jalromex.mrandroidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.jalromex.OBBVideoPlayer.VideoPlayer;
import com.jalromex.OBBVideoPlayer.VideoPlayerActivity;
import com.unity3d.plugin.downloader.UnityRefreshActivity;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * The start: does what Unity and the game's scripts do, with Robolectric standing in for Android,
 * and prints what happens. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Sends Log output, such as the AdX call lines, to standard output alongside the printed
		// lines.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity game = Robolectric.buildActivity(BridgeUnityActivity.class, launch).setup().get();
		System.out.println("launched " + game.getClass().getName());
		System.out.println("back consumed: " + game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		game.onBackPressed();
		System.out.println("after back, finishing: " + game.isFinishing());

		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c");
		AdXManager.AppLaunched(game, true);
		AdXManager.SendSaleEvent("Sale", "4.99", "EUR");
		AdXManager.SendCustomEvent("Level", "3");
		System.out.println("referral: \"" + AdXManager.GetReferral() + "\"");
		System.out.println("device id: " + AdXManager.GetDeviceID());

		// Google Play keeps the main expansion file here, its video stored uncompressed.
		String name = app.getPackageName();
		// The 5 in the name matches the _BundleVersion set below.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main.5." + name + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(obb)) {
			ZipArchiveEntry entry = new ZipArchiveEntry("intro.mp4");
			entry.setMethod(ZipArchiveEntry.STORED);
			zip.putArchiveEntry(entry);
			// The bytes' content does not matter, because the provider below gives every source
			// the same media info.
			zip.write(new byte[4096]);
			zip.closeArchiveEntry();
		}
		// Any data source is a 10-second video with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// One-element array so the lambda can hand back the player it sees created.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

		VideoPlayer._BundleVersion = 5;
		game.startActivity(new Intent(game, VideoPlayerActivity.class).putExtra("path", "intro.mp4").putExtra("showControls", false)
				.putExtra("closeOnTouch", true).putExtra("color", Color.BLACK).putExtra("scalingMode", 1));
		// startActivity only queues the intent; the queued intent is taken back and built into a
		// running activity.
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The device's part: the surface appears, the player is prepared and learns the video's size.
		SurfaceView view = (SurfaceView) ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		shadowOf(player[0]).invokePreparedListener();
		video.onVideoSizeChanged(player[0], 1280, 720);
		System.out.println("playing: " + player[0].isPlaying() + ", video view " + view.getLayoutParams().width + "x" + view.getLayoutParams().height);
		// Advancing 11 seconds runs past the 10-second duration, so playback completes; without
		// controls the activity is expected to be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		System.out.println("video ended, player finishing: " + video.isFinishing());

		// create alone is enough to show whether it finishes at once.
		System.out.println("UnityRefreshActivity finishing: " + Robolectric.buildActivity(UnityRefreshActivity.class).create().get().isFinishing());
	}
}
