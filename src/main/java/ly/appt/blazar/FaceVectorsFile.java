package ly.appt.blazar;

import android.graphics.Point;
import android.util.Log;

import java.io.FileWriter;

import ly.appt.model.FaceVectors;

/**
 * FaceCoordinates.txt: the five face points as text, one "x y" line each in the order left eye,
 * right eye, mouth, left ear, right ear. Points are picture pixels with y counted from the bottom
 * edge, as GL counts it; a missing ear is written as "0 0".
 */
public class FaceVectorsFile {
	private final String text;

	private FaceVectorsFile(String text) {
		this.text = text;
	}

	/**
	 * height is the face picture's height, used to turn top-down y into bottom-up y.
	 */
	public static FaceVectorsFile CreateFromFaceVectors(FaceVectors faceVectors, int height) {
		Point[] points = { faceVectors.leftEye, faceVectors.rightEye, faceVectors.mouth,
				faceVectors.leftEar, faceVectors.rightEar };
		StringBuilder sb = new StringBuilder();
		for (Point p : points) {
			if (p == null) {
				sb.append("0 0\n");
			} else {
				sb.append(p.x).append(' ').append(height - p.y).append('\n');
			}
		}
		return new FaceVectorsFile(sb.toString());
	}

	/**
	 * Replaces any file at path. A failure is logged.
	 */
	public void writeFile(String path) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(path);
			writer.write(text);
		} catch (Exception error) {
			Log.e("FaceVectorsFile", "Could not write " + path, error);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception error) {
					Log.e("FaceVectorsFile", "Could not close " + path, error);
				}
			}
		}
	}
}
