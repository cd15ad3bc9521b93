/*
 * Turns encoded image bytes into 512-pixel square bitmaps, and reads whole streams into byte
 * arrays. Both public converters first call decodeBitmapForOptions to read only the image size.
 * They then pass the same options object to getSourceBitmap, which needs outHeight from that first
 * step to set a sample size before decoding the pixels. scaleAndCropBytes then center-crops to a
 * square, while scaleCropAndRotateBytes crops to the screen's aspect ratio, rotates the crop and
 * centers it in a square canvas.
 */
package ly.appt.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import ly.appt.ApptlyApplication;

public class ByteImageToSquareBitmapConverter {
    private static final String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();

    /**
     * Decodes only the dimensions of the image bytes into the returned options.
     * */
    private static BitmapFactory.Options decodeBitmapForOptions(byte[] inputBitmapData) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // Decode dimensions of the bitmap
        bitmapOptions.inJustDecodeBounds = true;
        // Set here so it carries into the full decode in getSourceBitmap, which reuses this
        // options object.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, bitmapOptions);
        return bitmapOptions;
    }

    /**
     * Get source bitmap data from bytes. To be used with {@link #decodeBitmapForOptions(byte[])}
     * */
    private static Bitmap getSourceBitmap(BitmapFactory.Options bitmapOptions, int size, byte[] inputBitmapData) {
        // Only the height is checked, and outHeight / size is integer division, so Math.round
        // receives an already truncated value: a height of 2048 with size 512 gives 4, and 1000
        // gives 1.
        bitmapOptions.inSampleSize = bitmapOptions.outHeight > size ? //
                Math.round(bitmapOptions.outHeight / size) : 1;

        // A factor of 4 becomes 2, so a 2048-pixel height decodes to about 1024 rather than 512;
        // factors of 2 and 3 become 1.
        if(bitmapOptions.inSampleSize >= 2) {
            bitmapOptions.inSampleSize = bitmapOptions.inSampleSize / 2;
        }

        //Decode the pixels this time
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, bitmapOptions);
        return sourceBitmap;
    }

    public static Bitmap scaleAndCropBytes(byte[] inputBitmapData) {
        int desiredBitmapSize = 512;
        BitmapFactory.Options bitmapOptions = decodeBitmapForOptions(inputBitmapData);
        Bitmap bitmap = getSourceBitmap(bitmapOptions, desiredBitmapSize, inputBitmapData);
        // Scales the shorter side to 512 and keeps the central 512x512 square;
        // OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, desiredBitmapSize, desiredBitmapSize,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap scaleCropAndRotateBytes(float rotation, byte[] inputBitmapData) {
        DisplayMetrics metrics = ApptlyApplication.context().getResources().getDisplayMetrics();
        Display display = ((WindowManager) ApptlyApplication.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // ratio is the screen's long side minus 142dp of interface, divided by the short side; a
        // 1080x1920 screen at density 3 gives UIHeight 426 and ratio (1920 - 426) / 1080 ≈ 1.38.
        final double UIHeight = 142.0 * metrics.density;
        final double tmpH = (size.y > size.x ? size.y : size.x);
        final double tmpW = (size.y > size.x ? size.x : size.y);
        final double ratio = (tmpH - UIHeight) / tmpW;
        int desiredBitmapSize = 512;
        BitmapFactory.Options bitmapOptions = decodeBitmapForOptions(inputBitmapData);
        Bitmap bitmap = getSourceBitmap(bitmapOptions, desiredBitmapSize, inputBitmapData);
        if(bitmap == null){
            return null;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int x, y, cropSize;
        // Any rotation that is not a multiple of 180 after truncation to int, such as 90 or 270,
        // crops width instead of height.
        if((int)rotation % 180== 0){
            // Keeps a centered band whose height is width × ratio, capped at the source height; a
            // 512x1024 source with ratio 1.38 gives height 708 and y = 158.
            int desiredHeight = (int) (sourceWidth * ratio);
            desiredHeight = desiredHeight > sourceHeight ? sourceHeight : desiredHeight;
            x = 0;
            y = (sourceHeight - desiredHeight) / 2;
            sourceHeight = desiredHeight;
            cropSize = sourceHeight;
            desiredHeight = (int) ((sourceHeight - sourceWidth) / 2.0);
        }else{//for 90 and 270 rotations
            int desiredWidth = (int) (sourceHeight * ratio);
            desiredWidth = desiredWidth > sourceWidth ? sourceWidth : desiredWidth;
            x = (sourceWidth - desiredWidth) / 2;
            y = 0;
            sourceWidth = desiredWidth;
            cropSize = sourceWidth;
            desiredWidth = (int) ((sourceWidth - sourceHeight) / 2.0);
        }
        Bitmap.Config conf = Bitmap.Config.RGB_565; // see other conf types
        Bitmap target = Bitmap.createBitmap(desiredBitmapSize,
                desiredBitmapSize, conf);

        Canvas tCan = new Canvas(target);

        Matrix matrix = new Matrix();
        // One factor for both axes keeps the proportions and maps cropSize, the side that ends up
        // vertical after rotation, to 512; in the example, 512 / 708 ≈ 0.72.
        float scaleWidth = ((float) desiredBitmapSize / cropSize);
        matrix.preScale(scaleWidth, scaleWidth);
        matrix.preRotate(rotation);
        Bitmap newResult = Bitmap.createBitmap(bitmap, x, y, sourceWidth, sourceHeight, matrix, true);
        //align horizontally
        x = (int) (Math.abs(sourceWidth - sourceHeight) / 2.0 * scaleWidth);

        // x centers the narrower rotated image in the target: |512 - 708| / 2 × 0.72 ≈ 70, which
        // matches (512 - 370) / 2 for the 370-pixel-wide result.
        tCan.drawBitmap(newResult, x, 0, null);
        return target;
    }

    public static byte[] readBytesFromInputStream(InputStream inputStream) {
        DataInputStream dataInputStream = null;
        byte[] buffer = new byte[1024];
        try {
            int len;
            dataInputStream = new DataInputStream(inputStream);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((len = dataInputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        } finally {
            // Closing the wrapper also closes the caller's stream; a failure to close is ignored.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

}
