package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

/**
 * Builds the app's model: a new face from a picture and its points, or a saved one from its dir.
 */
public class AppModelFactory {

	public static Model create(Context context, String workingPath, Bitmap bitmap,
			FaceVectors faceVectors, Effect effect, boolean isMale) {
		return new DeadYourselfModel(context, workingPath, bitmap, faceVectors, effect, isMale);
	}

	/**
	 * path is a dir that already holds the effect file, face picture and FaceCoordinates.txt.
	 */
	public static Model load(Context context, String path) {
		return new DeadYourselfModel(context, path);
	}
}
