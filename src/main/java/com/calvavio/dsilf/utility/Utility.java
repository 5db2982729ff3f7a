package com.calvavio.dsilf.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import com.calvavio.dsilf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * File names and savers for ShareActivity. Each saver writes to the path that ShareActivity builds
 * right after it: the app's external Pictures dir, then app_name/Images or app_name/GIF.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * The last path segment of an online item's URL.
     */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * The name of a file already on the device.
     */
    public static String getLocalFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The packaged file name of a bundled drawable, such as ic_placeholder.png.
     */
    public static String getOfflineFileName(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return new File(value.string.toString()).getName();
    }

    /**
     * Saves the bitmap as JPEG in Images. A null bitmap, which a failed decode gives, saves
     * nothing.
     */
    public static void saveImageOnline(Context context, Bitmap image, String name) {
        if (image == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(folder(context, "Images"), name))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveImageOnline: " + name, e);
        }
    }

    /**
     * Saves the bytes at the URL unchanged in GIF. A network failure saves nothing and throws
     * nothing.
     */
    public static void saveOnlineGIFfile(Context context, String url, String name) {
        try {
            save(new URL(url).openConnection().getInputStream(), new File(folder(context, "GIF"), name));
        } catch (IOException e) {
            Log.e(TAG, "saveOnlineGIFfile: " + url, e);
        }
    }

    /**
     * Copies the bundled resource's bytes unchanged into GIF.
     */
    public static void saveOfflineGIF(Context context, int resId, String name) {
        try {
            save(context.getResources().openRawResource(resId), new File(folder(context, "GIF"), name));
        } catch (IOException e) {
            Log.e(TAG, "saveOfflineGIF: " + name, e);
        }
    }

    private static File folder(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name), name);
        folder.mkdirs();
        return folder;
    }

    private static void save(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
