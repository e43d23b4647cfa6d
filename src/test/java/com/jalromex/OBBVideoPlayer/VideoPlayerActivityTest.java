/*
 * Drives VideoPlayerActivity under Robolectric against a real expansion zip written before each
 * test, then checks how it sizes, plays, closes and survives recreation. The @Before method builds
 * the archive, sets the bundle version to match its file name, and teaches Robolectric's media
 * shadow to recognise the stored entry's bytes. start launches the activity with intent extras,
 * and play then acts out the surface and player callbacks that a device would make. Every
 * MediaPlayer the activity creates is recorded, so play can pick the newest one.
 */
package com.jalromex.OBBVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class VideoPlayerActivityTest {
	/**
	 * Content of both zip entries, and the key under which the 60-second media info is registered,
	 * so only a descriptor that lands on these bytes is playable.
	 */
	private static final String VIDEO = "the stored video's bytes";
	/**
	 * Values passed as the scalingMode extra.
	 */
	private static final int NONE = 0, ASPECT_FIT = 1, FILL = 2;

	/**
	 * Filled by the create listener in order of creation; JUnit makes a fresh instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<MediaPlayer> _players = new ArrayList<>();

	@Before
	public void writeExpansionFile() throws IOException {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Main expansion file for version 3, at the same path APKExpansionSupport builds from the
		// package name.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app + "/main.3." + app + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(obb)) {
			for (String name : new String[] {"intro.txt", "movie.mp4"}) {
				ZipArchiveEntry entry = new ZipArchiveEntry(name);
				// Only movie.mp4 is STORED, so only it can be played from an offset; intro.txt is
				// deflated.
				entry.setMethod(name.equals("movie.mp4") ? ZipArchiveEntry.STORED : ZipArchiveEntry.DEFLATED);
				zip.putArchiveEntry(entry);
				zip.write(VIDEO.getBytes());
				zip.closeArchiveEntry();
			}
		}
		// Must match the 3 in the file name, or the activity looks for a file that does not exist.
		VideoPlayer._BundleVersion = 3;
		// The player plays only what it is handed from the descriptor's offset on: the entry's bytes.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// Reads exactly VIDEO.length() bytes from the descriptor's offset, so a descriptor at
			// the stored entry's data offset turns into the string VIDEO and the media info below
			// applies.
			ByteBuffer bytes = ByteBuffer.allocate(VIDEO.length());
			try {
				new FileInputStream(fd).getChannel().read(bytes, offset);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return new String(bytes.array());
		});
		// MediaInfo(60000, 0) is a 60-second video with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(player));
	}

	/**
	 * setup() runs create, start and resume, so the surface view exists by the time the controller
	 * is returned.
	 */
	private static ActivityController<VideoPlayerActivity> start(String path, boolean showControls, boolean closeOnTouch, int scalingMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("path", path).putExtra("showControls", showControls).putExtra("closeOnTouch", closeOnTouch)
				.putExtra("color", Color.BLACK).putExtra("scalingMode", scalingMode);
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
	}

	private static SurfaceView preview(VideoPlayerActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the SurfaceView is the first child of the activity's root layout.
		return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Plays the device's part: the surface is created, then the player is prepared and sized. */
	private MediaPlayer play(VideoPlayerActivity activity, int width, int height) {
		SurfaceView view = preview(activity);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		// The newest player the activity has created.
		MediaPlayer player = _players.get(_players.size() - 1);
		shadowOf(player).invokePreparedListener();
		activity.onVideoSizeChanged(player, width, height);
		// Runs whatever the activity posted to the main thread in response to these callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	/**
	 * Returns the preview's layout size as "WxH".
	 */
	private String playedSize(int scalingMode, int width, int height) {
		VideoPlayerActivity activity = start("movie.mp4", false, false, scalingMode).get();
		assertTrue(play(activity, width, height).isPlaying());
		ViewGroup.LayoutParams size = preview(activity).getLayoutParams();
		return size.width + "x" + size.height;
	}

	@Test
	public void playsTheStoredEntryFittedToTheDisplay() {
		// The display is 800 by 600; a 1280x720 video scaled by 800/1280 = 0.625 gives 800x450,
		// which fits the height.
		assertEquals("800x450", playedSize(ASPECT_FIT, 1280, 720));
	}

	@Test
	public void scalingModes() {
		// A 600x800 video is bound by the height: 600/800 = 0.75 gives 450x600. NONE keeps the
		// video's own pixels, and FILL asks for MATCH_PARENT, which is -1 on both sides.
		assertEquals("450x600", playedSize(ASPECT_FIT, 600, 800));
		assertEquals("1280x720", playedSize(NONE, 1280, 720));
		assertEquals("-1x-1", playedSize(FILL, 1280, 720));
	}

	@Test
	public void completionClosesOnlyWithoutControls() {
		VideoPlayerActivity bare = start("movie.mp4", false, false, ASPECT_FIT).get();
		shadowOf(play(bare, 1280, 720)).invokeCompletionListener();
		assertTrue(bare.isFinishing());
		VideoPlayerActivity controlled = start("movie.mp4", true, false, ASPECT_FIT).get();
		shadowOf(play(controlled, 1280, 720)).invokeCompletionListener();
		assertFalse(controlled.isFinishing());
	}

	private boolean closedByTouch(boolean showControls, boolean closeOnTouch) {
		VideoPlayerActivity activity = start("movie.mp4", showControls, closeOnTouch, ASPECT_FIT).get();
		play(activity, 1280, 720);
		// A single ACTION_DOWN at (10, 10) is enough to close the activity.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return activity.isFinishing();
	}

	@Test
	public void touchClosesOnlyWithCloseOnTouchAndNoControls() {
		assertTrue(closedByTouch(false, true));
		assertFalse(closedByTouch(false, false));
		assertFalse(closedByTouch(true, true));
	}

	private void keepsPositionAcrossRotation(boolean showControls) {
		ActivityController<VideoPlayerActivity> controller = start("movie.mp4", showControls, false, ASPECT_FIT);
		MediaPlayer first = play(controller.get(), 1280, 720);
		// The surface is made again, as after a return from the background.
		MediaPlayer second = play(controller.get(), 1280, 720);
		// Advances the clock 5 seconds while the second player runs, so its position passes 5000
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		controller.recreate();
		MediaPlayer player = play(controller.get(), 1280, 720);
		// The recreated activity must resume from at least that position, and both earlier players
		// must have been released to END.
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 5000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void positionIsKeptAndOldPlayersReleasedAcrossRotation() {
		keepsPositionAcrossRotation(false);
		keepsPositionAcrossRotation(true);
	}

	/**
	 * Neither an absent entry nor a missing file may start playback; in both cases the activity
	 * must close instead.
	 */
	private void playsNothing(String path) {
		VideoPlayerActivity activity = start(path, false, false, ASPECT_FIT).get();
		assertFalse(play(activity, 1280, 720).isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingVideoClosesThePlayer() {
		playsNothing("absent.mp4");
		// No main.4 file exists, so this case covers a missing expansion file rather than a
		// missing entry.
		VideoPlayer._BundleVersion = 4;
		playsNothing("movie.mp4");
	}
}
