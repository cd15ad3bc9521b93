// Stand-in for the IMA sample app's VideoPlayerController (an ad service that can't be had here):
// it drives the player and fetches no ad from the tag it is given.
package com.google.ads.interactivemedia.v3.samples.videoplayerapp;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.samples.samplevideoplayer.VideoPlayer;

public class VideoPlayerController {
	private final VideoPlayer videoPlayer;

	public VideoPlayerController(Context context, VideoPlayer videoPlayer, ViewGroup adUiContainer) {
		this.videoPlayer = videoPlayer;
	}

	/** The ad tag; nothing is fetched with it. */
	public void setContentVideo(String videoPath) {
	}

	public void play() {
		videoPlayer.play();
	}

	public void pause() {
		videoPlayer.pause();
	}

	public void resume() {
		videoPlayer.resume();
	}

	/** The content has ended: the player stops, telling its callbacks onCompleted. */
	public void onContentComplete() {
		videoPlayer.stopPlayback();
	}
}
