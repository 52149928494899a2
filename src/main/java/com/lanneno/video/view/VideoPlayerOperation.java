/*
 * Declares the playback controls a video view provides: start from a path, seek, pause, resume,
 * stop, and report playing state and position.
 */
package com.lanneno.video.view;

import java.io.IOException;

public interface VideoPlayerOperation {
	void playVideo(String videoPath) throws IllegalArgumentException,
	SecurityException, IllegalStateException, IOException;

	void seekPosition(int position);

	void stopPlay();

	void resumePlay();

	void pausedPlay();

	boolean isPlaying();

	int getCurrentPosition();

}
