package ly.appt.datamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/** Test data: photo dirs made where DataManager lists them, and checks on their pictures. */
public class PhotoDirs {

	/** A photo dir named name (13 digits, like the app's) with a solid 64 x 16 face.png. */
	public static File make(String name, int colour) throws Exception {
		File dir = new File(new File(DataManager.getWorkingImagePath()).getParentFile(), DataManager.IMAGES_DIR + "/" + name);
		dir.mkdirs();
		writePicture(new File(dir, "face.png"), colour);
		try (FileWriter out = new FileWriter(new File(dir, DataManager.FACE_COORDINATES_NAME))) {
			out.write("20 10\n44 10\n32 4\n0 0\n0 0\n");
		}
		return dir;
	}

	/** A solid 64 x 16 picture; JPEG when the name ends in .jpg, else PNG. */
	public static void writePicture(File file, int colour) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The bitmap's middle pixel is colour, give or take JPEG's rounding. */
	public static void assertColour(int colour, Bitmap bmp) {
		int p = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		assertEquals(Color.red(colour), Color.red(p), 8);
		assertEquals(Color.green(colour), Color.green(p), 8);
		assertEquals(Color.blue(colour), Color.blue(p), 8);
	}

	/** Runs the main looper until done answers true (work on real threads included), for up to 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20_000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
