package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import ly.appt.deadyourself.DeadYourselfSoundEffects;

/**
 * The app's sounds. Sounds started through playSound() share one static player, so starting one
 * releases whatever was playing before.
 */
public abstract class SoundEffects {
	private static final String TAG = SoundEffects.class.getSimpleName();

	private static MediaPlayer mediaPlayer = null;

	/**
	 * The sound effects of this app.
	 */
	public static SoundEffects create(Context context) {
		return new DeadYourselfSoundEffects(context);
	}

	public abstract void playLaunchSound();

	public abstract void stopLaunchSound();

	/**
	 * Plays the raw resource resID; id is the caller's number for the sound and is only logged. A
	 * resource the player can't open is logged and nothing plays.
	 */
	public static synchronized void playSound(Context context, int resID, int id, boolean looping) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// create() returns the player already prepared, or null on failure.
		mediaPlayer = MediaPlayer.create(context, resID);
		if (mediaPlayer == null) {
			Log.e(TAG, "Could not play sound " + id);
			return;
		}
		mediaPlayer.setLooping(looping);
		mediaPlayer.start();
	}

	/**
	 * Stops and releases the shared player, if a sound was started.
	 */
	public static synchronized void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
