package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import ly.appt.ApptlyApplication;

/**
 * The app's files, under StorageHelper.getAvailableStoragePath() in a folder named after the
 * package:
 * <pre>
 * blazar/    the renderer's data, copied from the assets' blazar folder, and in blazar/videosound/
 *            the video sounds, from the assets' videosound folder
 * images/    one folder per saved photo, named by the time it was made (milliseconds)
 * working/   the photo being edited
 * export/    snapshots, videos and GIFs
 * </pre>
 * Paths are worked out on every call, since the storage can change between calls.
 */
public class DataManager {
    private final static String TAG = DataManager.class.getSimpleName();

    static final String BLAZAR_DIR = "blazar";
    /**
     * A folder of its own in the assets, not one inside blazar: each asset folder is copied flat,
     * because Robolectric's asset listing gives the files of subfolders instead of the subfolders.
     */
    static final String VIDEO_SOUND_DIR = "videosound";
    static final String IMAGES_DIR = "images";
    static final String WORKING_DIR = "working";
    static final String EXPORT_DIR = "export";
    /**
     * The assets folder of the bundled sample photo, which becomes the first photo folder.
     */
    static final String SAMPLE_ASSET_DIR = "sample";
    static final String FACE_COORDINATES_NAME = "FaceCoordinates.txt";

    /**
     * Sets up the storage. On the first run, when there is no photo folder yet, the bundled sample
     * photo becomes one. The renderer's data is copied where it is missing, which drives
     * StorageHelper's progress, and copying is then reported finished.
     */
    public static void initialize(Context context) {
        File root = getRootDir(context);
        boolean isFirstRun = !new File(root, IMAGES_DIR).exists();
        mkdirsForUserData(root);

        AssetManager assetManager = context.getAssets();
        if (isFirstRun) {
            try {
                File sampleDir = newImageDir(root);
                for (String name : assetManager.list(SAMPLE_ASSET_DIR)) {
                    StorageHelper.copyFileFromAssets(assetManager, SAMPLE_ASSET_DIR + "/" + name, sampleDir.getPath());
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not copy the sample photo", e);
            }
        }

        StorageHelper.copyAssetsToDir(assetManager, BLAZAR_DIR, root.getPath(), true);
        StorageHelper.copyAssetsToDir(assetManager, VIDEO_SOUND_DIR, new File(root, BLAZAR_DIR).getPath(), true);
        StorageHelper.setFinishedCopying(true);
    }

    /**
     * Ends with a separator, so file names can be appended.
     */
    public static String getBlazarPath() {
        return new File(getRootDir(), BLAZAR_DIR).getPath() + File.separator;
    }

    public static String getWorkingImagePath() {
        return new File(getRootDir(), WORKING_DIR).getPath();
    }

    public static String getExportPath() {
        return new File(getRootDir(), EXPORT_DIR).getPath();
    }

    public static void mkdirsForUserData() {
        mkdirsForUserData(getRootDir());
    }

    /**
     * The photo folders, newest first; null when there is no photo storage.
     */
    public static File[] getAllImageDirs() {
        File[] dirs = new File(getRootDir(), IMAGES_DIR).listFiles();
        if (dirs == null)
            return null;

        // Names are creation times of equal length, so the name order is the age order.
        Arrays.sort(dirs, Collections.reverseOrder());
        return dirs;
    }

    /**
     * Makes the working folder a copy of the photo folder at path.
     */
    public static void loadWorkingImage(String path) {
        File workingDir = new File(getWorkingImagePath());
        StorageHelper.deleteRecursive(workingDir);
        workingDir.mkdirs();
        StorageHelper.copyDir(new File(path), workingDir);
    }

    /**
     * Keeps the working folder as a new photo folder, and returns that folder.
     */
    public static File saveWorkingImage() {
        File imageDir = newImageDir(getRootDir());
        StorageHelper.copyDir(new File(getWorkingImagePath()), imageDir);
        return imageDir;
    }

    /**
     * Replaces the photo folder imageDir with the working folder.
     */
    public static void saveWorkingImage(File imageDir) {
        StorageHelper.deleteRecursive(imageDir);
        imageDir.mkdirs();
        StorageHelper.copyDir(new File(getWorkingImagePath()), imageDir);
    }

    /**
     * Copies the working folder's feature points into the photo folder imageDir.
     */
    public static void saveWorkingFeaturePoints(File imageDir) {
        StorageHelper.copyFile(new File(getWorkingImagePath(), FACE_COORDINATES_NAME),
                new File(imageDir, FACE_COORDINATES_NAME));
    }

    private static File getRootDir() {
        return getRootDir(ApptlyApplication.context());
    }

    private static File getRootDir(Context context) {
        return new File(StorageHelper.getAvailableStoragePath(context), context.getPackageName());
    }

    private static void mkdirsForUserData(File root) {
        new File(root, IMAGES_DIR).mkdirs();
        new File(root, WORKING_DIR).mkdirs();
        new File(root, EXPORT_DIR).mkdirs();
    }

    /**
     * A new, empty photo folder named by the current time.
     */
    private static File newImageDir(File root) {
        File dir = new File(new File(root, IMAGES_DIR), String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        return dir;
    }
}
