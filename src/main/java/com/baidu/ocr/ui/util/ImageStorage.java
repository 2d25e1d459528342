/*
 * Writes bitmaps as full-quality JPEGs into an ocr folder under external storage, naming each by
 * the current millisecond time and keeping the newest path in a static field. It also gives a
 * fixed pic.jpg location in the app's private files directory.
 */
package com.baidu.ocr.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {
    private final static File externalStorageDir = Environment.getExternalStorageDirectory();
    private static String picDirectory = "";

    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    private static String lastSavedPath;
    public static String getLastSavedPath() {
        return lastSavedPath;
    }
    public static void saveBitmap(Bitmap bitmap){
        // The path is recorded before writing, so after a failed write it still names the
        // attempted file.
        lastSavedPath = getPicDirectory() + "/" + System.currentTimeMillis() + ".jpg";
        // Try-with-resources closes the stream whether or not compression or flushing throws.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(lastSavedPath))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static String getPicDirectory() {
        // The folder path is built and created once, then cached in picDirectory; mkdir creates
        // only the final ocr level.
        if (picDirectory.equals("")) {
            picDirectory = externalStorageDir.getAbsolutePath() + "/ocr";
            File picDirectoryFile = new File(picDirectory);
            if (!picDirectoryFile.exists()) {
                picDirectoryFile.mkdir();
            }
        }
        return picDirectory;
    }
}
