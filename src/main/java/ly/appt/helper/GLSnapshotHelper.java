/*
 * Builds bitmaps either from the current OpenGL frame or from images already captured. The first
 * savePixels reads the GL pixels and converts them into a bitmap. The other two draw the given
 * bitmaps onto a new w-by-h or 2w-by-h canvas and optionally add a watermark.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ApptlyApplication;

public class GLSnapshotHelper {
    /**
     * Compile and return a bitmap of the OpenGL pixels.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {

        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        // Reads w×h RGBA bytes starting at (x, y), counted from the bottom-left of the GL surface.
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // Swap red and blue channels and flip vertically
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Swapping bits 0-7 with bits 16-23 exchanges red and blue for Bitmap's ARGB ints;
                // for example, 0x80112233 becomes 0x80332211. Row i goes to row h-i-1 because GL
                // rows start at the bottom and bitmap rows start at the top.
                int pix = b[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                bt[(h - i - 1) * w + j] = pix1;
            }
        }
        Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }

    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap leftImage, Bitmap rightImage, Bitmap watermark) {
        // Both images are drawn at their own size, the right one offset by w, so each needs to be
        // w wide to fill its half; the watermark sits 40 pixels from the top-left corner.
        Bitmap finalBitmap = Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        Matrix m0 = new Matrix();
        canvas.drawBitmap(leftImage, m0, null);

        m0 = new Matrix();
        m0.preTranslate(w, 0f);
        canvas.drawBitmap(rightImage, m0, null);
        if (watermark != null) {
            m0 = new Matrix();
            m0.postTranslate(40f, 40f);
            canvas.drawBitmap(watermark, m0, null);
        }
        return finalBitmap;
    }

    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap image, Bitmap watermark) {
        Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        Matrix m0 = new Matrix();
        // The image is drawn unscaled at the top-left, so parts beyond w or h are clipped.
        canvas.drawBitmap(image, m0, null);

        if (watermark != null) {
            m0 = new Matrix();
            DisplayMetrics metrics = ApptlyApplication.context().getResources().getDisplayMetrics();
            float scale = metrics.density;
            // place watermark at the bottom-right corner
            m0.postTranslate(w - watermark.getWidth() - 3 * scale, h - watermark.getHeight() - 5 * scale);
            // Margins from the bitmap's right and bottom edges are 3dp and 5dp, e.g. 6 and 10
            // pixels at density 2.
            canvas.drawBitmap(watermark, m0, null);
        }
        return finalBitmap;
    }
}
