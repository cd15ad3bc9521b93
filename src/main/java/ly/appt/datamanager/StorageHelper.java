/*
 * Copies files and directory trees, copies and unzips bundled assets, extracts zip archives and
 * picks a writable storage root. Every method is static. They share two static counters: unpackZip
 * and copyAssetsToDir set a total, and the processed count rises as work completes, so getProgress
 * is meaningful for only one operation at a time. Zip extraction resolves each entry's path and
 * checks it against the target directory before writing. Failures are mostly logged rather than
 * thrown, so unpackZip's boolean is the only success signal callers get.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class StorageHelper {
    private final static String TAG = StorageHelper.class.getSimpleName();
    /**
     * Refreshed by updateExternalStorageState, which getAvailableStoragePath calls first so the
     * flags match the current mount state.
     */
    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;
    private static final int BUFFER_SIZE = 16384;
    /**
     * unpackZip sets the total to the archive's entry count, and copyAssetsToDir sets it to the
     * child count of each asset directory it enters; copyFileFromAssets and unpackZip raise the
     * processed count.
     */
    private static int totalNumOfFile = 123;
    private static int processedNumOfFile = 0;
    private static boolean finishedCopying = false;

    /**
     * Truncated integer percentage: 5 of 20 gives 25, and 2 of 3 gives 66. The division is in
     * float, so a zero total does not throw, and 0 of 0 gives NaN, which casts to 0.
     */
    public static int getProgress() {
        return (int) ((float) processedNumOfFile / totalNumOfFile * 100);
    }

    public static void setFinishedCopying(boolean value) {
        finishedCopying = value;
    }

    public static boolean getFinishedCopying() {
        return finishedCopying;
    }

    private static void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * The external "/Android/data" directory is used only when storage is mounted and writable;
     * read-only or absent storage falls back to the internal files directory. The directory is not
     * created here.
     */
    public static File getAvailableStoragePath(Context context) {
        updateExternalStorageState();
        File path;
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            path = new File(Environment.getExternalStorageDirectory(), "/Android/data");
        } else {
            // can't write to SD card, store in internal memory.
            path = context.getFilesDir();
        }

        return path;
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the copy happened. Both files
     * are closed either way.
     */
    public static void copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in copyFile()", e);
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Only the top-level
     * delete's result is returned, and a child left behind makes that delete fail. Null input
     * returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean success = false;

        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
                for (File child: fileOrDirectory.listFiles()) {
                    if (child != null) {
                        deleteRecursive(child);
                    }
                }
            }

            success = fileOrDirectory.delete();
        }

        return success;
    }

    /**
     * A file is copied into `to` under its own name. For a directory, each child is passed with
     * the same `to`, so the tree is flattened: a/x and a/b/y become to/x and to/y. Same-named
     * files then overwrite each other in listing order.
     */
    public static void copyDir(File from, File to) {
        if (from == null || to == null) {
            return;
        }

        if (from.isFile()) {
            copyFile(from, new File(to.getAbsolutePath() + "/" + from.getName()));
        } else {
            if (to != null && !to.exists()) {
                to.mkdirs();
            }
            if (from != null && from.listFiles() != null) {
                for (File child: from.listFiles()) {
                    if (child != null && to != null) {
                        copyDir(child, to);
                    }
                }
            }
        }
    }

    public static void copyFileFromAssets(AssetManager assetManager, String from, String to) {
        copyFileFromAssets(assetManager, from, to, false);
    }

    /**
     * The target is `to` plus the last name segment of `from`. With ignoreExisting, an existing
     * file is kept and still counted. Otherwise it is deleted and rewritten. A failed copy is
     * logged and not counted, so progress can stay below 100.
     */
    private static void copyFileFromAssets(AssetManager assetManager, String from, String to, boolean ignoreExisting) {
        File dir = new File(to);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File newFile = new File(to + "/" + new File(from).getName());

        try {
            if (newFile.exists() && ignoreExisting) {
                processedNumOfFile++;
                return;
            } else {
                if (newFile.exists()) {
                    newFile.delete();
                }
                try (InputStream in = assetManager.open(from);
                     OutputStream out = new FileOutputStream(newFile)) {

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }

                    out.flush();
                }
                processedNumOfFile++;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in copyFileFromAssets() of " + newFile.toString(), e);
        }
    }

    /**
     * The asset is opened in streaming mode. unzip closes this stream when it closes the zip
     * stream. Any failure, including an escaping entry, ends extraction and is only logged.
     */
    private static void unzipAssets(AssetManager assetManager, String from, String to, boolean ignoreExisting) {
        try {
            InputStream in = assetManager.open(from, AssetManager.ACCESS_STREAMING);
            File dir = new File(to);
            unzip(in, dir);
        } catch (Exception e) {
            Log.e(TAG, "Exception in unzipAssets of " + from, e);
        }
    }

    /**
     * A file entry's parent directory is not created here. It must already exist or come from an
     * earlier directory entry, or FileOutputStream throws and the rest of the archive is skipped.
     * Entries already written stay on disk.
     */
    private static void unzip(InputStream is, File destination) throws IOException {
        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(is);

            ZipEntry entry = null;

            while ((entry = zis.getNextEntry()) != null) {
                // Backslash separators become the platform separator, so entries stored with
                // Windows-style paths still land in subdirectories.
                String entryFilePath = entry.getName().replace('\\', File.separatorChar);
                File outFile = new File(destination, entryFilePath);
                // Names such as "../x" are rejected before anything is written, and the
                // IOException aborts the whole archive.
                if (!isWithinDirectory(destination, outFile)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }

                if (entry.isDirectory()) 
                {
                    outFile.mkdirs();
                } 
                else 
                {
                    BufferedOutputStream bos = null;
                    try 
                    {
                        bos = new BufferedOutputStream(
                                new FileOutputStream(outFile));

                        byte[] buffer = new byte[1024];
                        int len;
                        while((len = zis.read(buffer, 0, buffer.length)) > 0)
                        {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();

                        Log.e(TAG, "Extracted " + entryFilePath);
                    } 
                    finally 
                    {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException ignore) 
                            {
                            }
                        }
                    }
                }  

                zis.closeEntry();
            }
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * `path` is joined to zipname and to every entry name without a separator, so it must end with
     * one, as in "/sdcard/x/" plus "a.zip". A ZipFile is opened only to count entries for the
     * progress total, and a stream then does the extraction. Any IOException, including an
     * escaping entry, returns false and leaves earlier entries on disk.
     */
    public static boolean unpackZip(String path, String zipname)
    {       
        InputStream is;
        ZipInputStream zis = null;
        try 
        {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));          
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            ZipFile zf = new ZipFile(path + zipname);
            totalNumOfFile = zf.size();
            zf.close();
            processedNumOfFile = 0;
            File baseDir = new File(path + zipname).getAbsoluteFile().getParentFile();

            while ((ze = zis.getNextEntry()) != null) 
            {
                // zapis do souboru
                filename = ze.getName();
                // Directory entries count too, so after the last of 4 entries getProgress reports
                // 100.
                processedNumOfFile++;

                if (baseDir != null && !isWithinDirectory(baseDir, new File(path + filename))) {
                    throw new IOException("Zip entry outside of target directory: " + filename);
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                try (FileOutputStream fout = new FileOutputStream(path + filename)) {
                    // cteni zipu a zapis
                    while ((count = zis.read(buffer)) != -1) 
                    {
                        fout.write(buffer, 0, count);             
                    }
                }

                zis.closeEntry();
            }
        } 
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closing the ZipInputStream also closes the file, on failure as on success.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignore) {
                }
            }
        }

        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling such
     * as "/data/app2" from passing for base "/data/app", and the base itself is accepted.
     */
    private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return resolved.equals(base) || resolved.startsWith(prefix);
    }

    public static void copyAssetsToDir(AssetManager assetManager, String assetPath, String toPath) {
        copyAssetsToDir(assetManager, assetPath, toPath, false);
    }

    /**
     * AssetManager.list returns an empty array for a file asset, so that case copies one file into
     * toPath. A directory asset is mirrored as toPath/<its name> and recursed into. With
     * ignoreExisting, a target directory holding exactly as many entries as the asset directory is
     * skipped whole, as with 3 against 3. Any other count recopies the directory but keeps files
     * that already exist.
     */
    public static void copyAssetsToDir(AssetManager assetManager, String assetPath, String toPath, boolean ignoreExisting) {
        try {
            String[] files = assetManager.list(assetPath);
            if (files.length == 0) {
                copyFileFromAssets(assetManager, assetPath, toPath, ignoreExisting);
            } else {
                // Each directory entered resets both counters, so during nested copies progress
                // follows the most recently entered directory.
                totalNumOfFile = files.length;
                processedNumOfFile = 0;
                File fromDir = new File(assetPath);
                File dir = new File(toPath + "/" + fromDir.getName());
                if (!dir.exists()) {
                    dir.mkdirs();
                } else if (ignoreExisting && dir.listFiles().length == files.length) {
                    return;
                }

                for (String subDir : files) {
                    copyAssetsToDir(assetManager, assetPath + "/" + subDir, dir.toString(), ignoreExisting);
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "I/O Exception", ex);
        }
    }

    /**
     * This walks the assets like copyAssetsToDir, but each file asset is extracted as a zip into
     * the mirrored directory. With ignoreExisting, any existing target directory is skipped
     * without comparing its contents. The progress counters are not touched.
     */
    public static void unzipAssetsToDir(AssetManager assetManager, String assetPath, String toPath, boolean ignoreExisting) {
        try {
            String[] files = assetManager.list(assetPath);
            if (files.length == 0) {
                unzipAssets(assetManager, assetPath, toPath, ignoreExisting);
            } else {
                File fromDir = new File(assetPath);
                File dir = new File(toPath + "/" + fromDir.getName());
                if (!dir.exists()) {
                    dir.mkdirs();
                } else if (ignoreExisting) {
                    return;
                }

                for (String subDir : files) {
                    unzipAssetsToDir(assetManager, assetPath + "/" + subDir, dir.toString(), ignoreExisting);
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "I/O Exception", ex);
        }
    }
}
