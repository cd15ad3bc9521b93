/*
 * Plays sound effects through a MediaPlayer kept in a static field that all instances share.
 * makeSound maps a numeric sound id to a raw resource and hands it to the inherited static
 * playSound. The instance playSound replaces the shared player with a new one for a given resource
 * id.
 */
package ly.appt.deadyourself;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.SoundEffects;

public class DeadYourselfSoundEffects extends SoundEffects {
    static MediaPlayer mediaPlayer = null;

    /**
     * The context is not used.
     */
    public DeadYourselfSoundEffects(Context context) {
    }

    @Override
    public void playLaunchSound() {
        // Do nothing
    }

    @Override
    public void stopLaunchSound() {
        // Stops only the player that playSound created last.
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    /**
     * An id with no case leaves resID at 0, which is never a valid resource id, so nothing plays.
     */
    public static void makeSound(int id, boolean looping) {
        int resID = 0;
        switch (id) {
            case 11:
                resID = R.raw.deadyourself_forehead01;
                break;
            case 12:
                resID = R.raw.deadyourself_forehead02;
                break;
            case 75:
                resID = R.raw.deadyourself_eating_finger;
                break;
            case 76:
                resID = R.raw.deadyourself_tap01;
                break;
            case 77:
                resID = R.raw.deadyourself_tap02;
                break;
            case 78:
                resID = R.raw.deadyourself_tap03;
                break;
            case 79:
                resID = R.raw.deadyourself_tap04;
                break;
            case 80:
                resID = R.raw.deadyourself_tap05;
                break;
            case 81:
                resID = R.raw.deadyourself_tap06;
                break;
            case 82:
                resID = R.raw.deadyourself_idle;
                break;
            case 101:
                resID = R.raw.negan_whistle;
                break;
            default:
                break;
        }
        if (resID != 0)
            SoundEffects.playSound(ApptlyApplication.context(), resID, id, looping);
    }

    /**
     * Any previous player is released first, so only one sound plays through this field at a time.
     * The resource is addressed by an android.resource URI built from the package name and the id,
     * and prepare blocks until it is ready. On an IOException the new player is stopped and stays
     * in the field.
     */
    public void playSound(int resID, boolean looping) {
        final Context c = ApptlyApplication.context();
        Uri soundUri = Uri.parse("android.resource://" + c.getPackageName() + "/" + resID);

        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
            try {
                mediaPlayer.setDataSource(c, soundUri);
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException e) {
                mediaPlayer.stop();
                e.printStackTrace();
            }
        }
    }
}
