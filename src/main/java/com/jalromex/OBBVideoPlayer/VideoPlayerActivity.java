/*
 * Plays one video, read from an entry in the app's expansion zip, in a full-screen activity with
 * optional playback controls. onCreate reads the intent extras and builds a FrameLayout holding a
 * SurfaceView. Each time the surface is created, playVideo makes a fresh MediaPlayer on it.
 * Playback starts only after both onPrepared and a nonzero onVideoSizeChanged have arrived, in
 * either order, and the view is sized by the scaling mode first. The position survives a
 * configuration change through the retained bundle. Without controls, the end of the video, or a
 * touch if enabled, releases the player and finishes the activity.
 */
package com.jalromex.OBBVideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

/**
 * Acts as its own MediaController.MediaPlayerControl, so the controller's buttons and progress bar
 * reach the current player through the null-checked methods below.
 */
public class VideoPlayerActivity extends Activity implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {
	private static final String TAG = "OBBVideoPlayer";
	private static final String SAVED_POSITION = "SAVED_POSITION";

	private SurfaceView _preview;
	private SurfaceHolder _holder;

	private FrameLayout _layout;
	private MediaController _mediaController;

	private MediaPlayer _mediaPlayer;
	private String _path;

	private int _videoWidth;
	private int _videoHeight;

	/**
	 * Position in milliseconds carried over from the previous instance. 0 means start from the
	 * beginning, and startVideoPlayback clears it once it has seeked there.
	 */
	private int  _savedPositionBeforeRotation = 0;

	private int _bufferedPercent;

	/**
	 * Holds a ScalingMode ordinal from the scalingMode extra, so reordering the enum changes what
	 * the callers' ints mean.
	 */
	private int _scalingMode;

	/**
	 * By ordinal, 0 keeps the video's pixel size, 1 fits the display while keeping the aspect
	 * ratio, and 2 leaves the surface at the layout's full size.
	 */
	private enum ScalingMode {
		NONE,
		ASPECT_FIT,
		FILL
	}
	
	private boolean _showControls;
	private boolean _isVideoSizeKnown = false;
	private boolean _isVideoReadyToBePlayed = false;
	private boolean _closeOnTouch = false;

	@Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate so the window is built full screen with no title bar.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		super.onCreate(icicle);
		// Non-null only when the previous instance returned its bundle from
		// onRetainNonConfigurationInstance, such as after a rotation.
		Bundle returnData = (Bundle) getLastNonConfigurationInstance();
		if (returnData != null)
		{
			_savedPositionBeforeRotation = returnData.getInt(SAVED_POSITION);
			Log.i(TAG, "retrieved saved position: " + _savedPositionBeforeRotation);
		}
		_layout = new FrameLayout(this);
		_preview = new SurfaceView(this);
		_layout.addView(_preview);

		setContentView(_layout);

		_holder = _preview.getHolder();
		_holder.addCallback(this);
		// Older platform versions need the push-buffers type for MediaPlayer to draw on the
		// surface.
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The launching intent must carry extras, because getExtras returns null when it has none.
		Bundle extras = getIntent().getExtras();
		_showControls = extras.getBoolean("showControls");
		// With controls shown, closeOnTouch stays false whatever the caller sent.
		if (!_showControls)
		_closeOnTouch = extras.getBoolean("closeOnTouch");
		_path = extras.getString("path");
		_layout.setBackgroundColor(extras.getInt("color"));
		_scalingMode = extras.getInt("scalingMode");
	}

	private void startVideoPlayback() {
		// This sizes the surface buffer to the video's pixels, while adjustVideoSize sets the
		// on-screen view size separately.
		_holder.setFixedSize(_videoWidth, _videoHeight);
		if (_savedPositionBeforeRotation > 0) {
			_mediaPlayer.seekTo(_savedPositionBeforeRotation);
			_savedPositionBeforeRotation = 0;
		}

		_mediaPlayer.start();
	}

	public void playVideo() {
		Log.e(TAG, "preparing to play video: " + this._path);

		// Clears both readiness flags, so the new player must report prepared and a size again
		// before it starts.
		doCleanUp();

		try {
			// A surface created again, as after a return from the background, replaces the old player.
			releaseMediaPlayer();
			_mediaPlayer = new MediaPlayer();
			try {
				// Patch version 0 means only the main expansion file is opened, and _path names an
				// entry inside that zip.
				ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), VideoPlayer._BundleVersion, 0);
				AssetFileDescriptor fd = expansionFile.getAssetFileDescriptor(_path);
				// The offset and length select just the entry's bytes within the zip, and the
				// descriptor may be closed once setDataSource returns.
				_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Rethrown so the outer catch finishes the activity.
				throw e;
			}

			_mediaPlayer.setDisplay(_holder);
			// Prepares synchronously, blocking the UI thread until the data source is ready.
			_mediaPlayer.prepare();
			_mediaPlayer.setOnBufferingUpdateListener(this);
			_mediaPlayer.setOnCompletionListener(this);
			_mediaPlayer.setOnPreparedListener(this);
			_mediaPlayer.setOnVideoSizeChangedListener(this);
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (_showControls) {
				_mediaController = new MediaController(this);
				_mediaController.setMediaPlayer(this);
				_mediaController.setAnchorView(_preview);
				_mediaController.setEnabled(true);
				_mediaController.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing can be played, so the game is brought back.
			finish();
		} 
	}


	private void doCleanUp() {
		_videoWidth = 0;
		_videoHeight = 0;
		_isVideoReadyToBePlayed = false;
		_isVideoSizeKnown = false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() { 
		return 0; 
	}

	@Override
	public int getBufferPercentage() { 
		return _bufferedPercent; 
	}

	@Override
	public int getCurrentPosition() {
		// Returns 0 while no player exists, for example after release.
		if (_mediaPlayer == null)
			return 0;

		// The controller polls this often, so each call also refreshes the position kept for the
		// next instance, once playback has started and no longer owes a carried position.
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown)
			_savedPositionBeforeRotation = _mediaPlayer.getCurrentPosition();
		return _savedPositionBeforeRotation;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle returnData = new Bundle();
		// Before playback has started, this returns the carried position unchanged, so it survives
		// a second rotation. For example, a position of 5000 saved before prepare is saved again
		// as 5000.
		returnData.putInt(SAVED_POSITION, getCurrentPosition());
		return returnData;
	}

	@Override
	protected void onDestroy() {
		// Frees the native player whenever the activity is destroyed, including recreation on a
		// configuration change.
		releaseMediaPlayer();
		super.onDestroy();
	}

	@Override
	public int getDuration() {
		return _mediaPlayer == null ? 0 : _mediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return _mediaPlayer == null ? false : _mediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		if (_mediaPlayer != null)
			_mediaPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {
		if (_mediaPlayer != null)
			_mediaPlayer.seekTo(pos);
	}

	@Override
	public void start() {
		if (_mediaPlayer != null)
			_mediaPlayer.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	/**
	 * The player is kept until the next surfaceCreated or onDestroy replaces or releases it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		playVideo();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension means there is no video track or the size is not yet known, so the code
		// waits for a later call.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}

		_isVideoSizeKnown = true;
		_videoWidth = width;
		_videoHeight = height;
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown) {
			adjustVideoSize();
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		_isVideoReadyToBePlayed = true;
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown) {
			adjustVideoSize();
			startVideoPlayback();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "onCompletion");
		// With controls, the activity stays open at the end so the user can seek or replay.
		if (! _showControls) {
			Log.i(TAG, "video complete. releasing player and finishing");
			releaseMediaPlayer();
			finish();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this._bufferedPercent = percent;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (_mediaController != null && _mediaPlayer != null) {
			// Passing the touch on lets the controller show itself.
			_mediaController.onTouchEvent(event);
		} else if (!_showControls && _mediaPlayer != null && _closeOnTouch) {
			Log.i(TAG, "screen touched and closeOnTouch is true. releasing player and finishing");
			releaseMediaPlayer();
			finish();
		}
		return super.onTouchEvent(event);
	}

	private void adjustVideoSize() {
		// Nothing is resized in FILL mode, without a player, or once playback is running.
		if (_scalingMode == ScalingMode.FILL.ordinal() || _mediaPlayer == null || _mediaPlayer.isPlaying())
			return;

		int width = 0, height = 0;
    	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int displayHeight = wm.getDefaultDisplay().getHeight();
		int displayWidth = wm.getDefaultDisplay().getWidth();
		
		if (_scalingMode == ScalingMode.ASPECT_FIT.ordinal()) {
			float videoAspectRatio = (float) _videoWidth / _videoHeight;
			float displayAspectRatio = (float) displayWidth / displayHeight;

			// For a 1280x720 display (ratio 1.78) and a 640x480 video (1.33), height becomes 720
			// and width (int)(720*1.333)=960. For an 800x1280 display, width becomes 800 and
			// height 800*480/640=600, with the multiplication done first to keep integer
			// precision.
			if(displayAspectRatio <= videoAspectRatio) {
				width = displayWidth;
				height = width * _videoHeight / _videoWidth ;
			} else {
				height = displayHeight;
				width = (int)(height * videoAspectRatio);
			}
		} else if (_scalingMode == ScalingMode.NONE.ordinal()) {
			width = _videoWidth;
			height = _videoHeight;
		}

		Log.i(TAG, "calculated video width: " + width + ", height: " + height);
    	// An ordinal outside 0..2 leaves width and height at 0.
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		_layout.updateViewLayout(_preview, layoutParams);
	}

	private void releaseMediaPlayer() {
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
			// Nulling the field makes later null checks skip the player and lets this method be
			// called repeatedly.
			_mediaPlayer = null;
		}
	}
}
