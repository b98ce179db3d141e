/*
 * Helpers for external storage and for turning a picked image Uri into a file path.
 * getAbsoluteFilePath tries three ways in order. First it uses the path of a file Uri. Next it
 * reads the DATA column from the media store. Last, it copies the content into the app's cache
 * directory and returns the copy's path.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDcardUtil {

    public static boolean sdcardExists() {
        // Only fully mounted storage counts; read-only media reports a different state and gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 图片Uri转为文件路径：file直接取路径，content先查媒体库，查不到则复制到缓存目录
     */
    public static String getAbsoluteFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // moveToFirst is false for an empty result, and the DATA column can be null when
                // no file lies behind the content; both cases fall through to copying.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                // The cursor is closed in finally, so it is released even on the early return
                // above.
                cursor.close();
            }
        }
        // The millisecond timestamp keeps copies apart, and the name always ends in .jpg whatever
        // the real content is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; a null stream skips
            // copying.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
