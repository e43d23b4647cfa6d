package com.jalromex.OBBVideoPlayer;

/**
 * Its one field is static, so the last value set applies to every later start.
 */
public class VideoPlayer {

	/**
	 * The main expansion file's version. The game's script sets it before it starts
	 * VideoPlayerActivity, which reads the video from that file.
	 */
	public static int _BundleVersion;
}
