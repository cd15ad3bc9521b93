// Stand-in for the IMA sample app's SampleVideoPlayer (an ad player that isn't a served package):
// a plain view that shows no picture and keeps only the play state, which it tells its callbacks.
package com.google.ads.interactivemedia.v3.samples.samplevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SampleVideoPlayer extends View implements VideoPlayer {
	private enum State { STOPPED, PLAYING, PAUSED }

	private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();
	private State state = State.STOPPED;

	public SampleVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void play() {
		if (state == State.STOPPED) {
			state = State.PLAYING;
			for (PlayerCallback callback : callbacks) {
				callback.onPlay();
			}
		}
	}

	@Override
	public void pause() {
		if (state == State.PLAYING) {
			state = State.PAUSED;
			for (PlayerCallback callback : callbacks) {
				callback.onPause();
			}
		}
	}

	@Override
	public void resume() {
		if (state == State.PAUSED) {
			state = State.PLAYING;
			for (PlayerCallback callback : callbacks) {
				callback.onResume();
			}
		}
	}

	@Override
	public void stopPlayback() {
		if (state != State.STOPPED) {
			state = State.STOPPED;
			for (PlayerCallback callback : callbacks) {
				callback.onCompleted();
			}
		}
	}

	@Override
	public void addPlayerCallback(PlayerCallback callback) {
		callbacks.add(callback);
	}
}
