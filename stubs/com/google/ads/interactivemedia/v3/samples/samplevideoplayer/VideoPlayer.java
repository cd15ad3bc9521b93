// Stand-in for the IMA sample app's VideoPlayer interface (an ad player that isn't a served
// package): a player that tells its callbacks when it plays, pauses, resumes and ends.
package com.google.ads.interactivemedia.v3.samples.samplevideoplayer;

public interface VideoPlayer {

	interface PlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onCompleted();

		void onError();
	}

	void play();

	void pause();

	void resume();

	/** Ends the video; a playing or paused one tells its callbacks onCompleted. */
	void stopPlayback();

	void addPlayerCallback(PlayerCallback callback);
}
