package com.solvavel.navra_bayko_jokes;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes the bitmap as a PNG in the app's files folder and returns its path, or null when it
     * cannot be written.
     */
    public static String saveBitmapToLocal(Bitmap bitmap, Context context) {
        File file = new File(context.getFilesDir(), "image_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
