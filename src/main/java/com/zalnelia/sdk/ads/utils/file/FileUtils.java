package com.zalnelia.sdk.ads.utils.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Util for the files of the SDK: bundled assets and the video cache directory.
 */
public class FileUtils {

    private static final String VIDEO_CACHE_DIR_NAME = "zalnelia-video-cache";

    /**
     * Check if an asset file exists.
     *
     * @param context  Any context of the app.
     * @param path     The assets folder to look in; "" is the assets root.
     * @param fileName The name of the file in that folder.
     * @return True if the folder lists the file, false otherwise or when the folder can't be read.
     */
    public static boolean isAssetFileExist(Context context, String path, String fileName) {
        try {
            // list gives only the names directly in the folder, so fileName must not hold a
            // subpath.
            String[] files = context.getAssets().list(path);
            return files != null && Arrays.asList(files).contains(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read an asset file as UTF-8 text.
     *
     * @param context  Any context of the app.
     * @param fileName The path of the file inside the assets.
     * @return The content of the file.
     * @throws RuntimeException When the file is missing or can't be read.
     */
    public static String readFileAsString(Context context, String fileName) {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Decoding once, after the whole file is read, keeps multi-byte characters that span
            // 4096-byte chunks whole.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            // The exception is unchecked, so callers need no throws clause.
            throw new RuntimeException("Can't read asset file " + fileName, e);
        }
    }

    /**
     * Get the directory that cached ad videos are kept in, creating it when missing.
     *
     * @param context Any context of the app.
     * @return A folder inside the app's cache directory.
     */
    public static File getVideoCacheDir(Context context) {
        File videoCacheDir = new File(context.getCacheDir(), VIDEO_CACHE_DIR_NAME);
        // The directory is checked on every call, since the system may clear the cache directory
        // at any time.
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }
        return videoCacheDir;
    }
}
