/*
 * Finds a directory for photo files, shrinks large pictures in two steps so decoding stays cheap,
 * saves pictures as JPEG and shows them as a view background.
 */
package com.dalvovan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvovan.ParkingApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the plate-binding photos.
 */
public class AppUtils {

    /**
     * The app's picture directory (external cache if present, so a camera app can write there),
     * created if needed; the path ends with a separator.
     */
    public static String getCacheDir() {
        ParkingApplication app = ParkingApplication.getInstance();
        File dir = app.getExternalCacheDir();
        if (dir == null) {
            dir = app.getCacheDir();
        }
        dir.mkdirs();
        // Ends with the separator, so callers can append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Decodes the file subsampled, then scales it down to fit maxWidth x maxHeight.
     */
    public static Bitmap scaleBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample size while halving once more would still reach a limit. Example:
        // 4000x3000 with a limit of 800x600 gives 2, then 4, then stops because 500<800 and
        // 375<600. The decode yields 1000x750, and the second step scales it by 0.8 to 800x600.
        // Both limits must be above zero or the loop does not end.
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        return bmp == null ? null : scaleBitmap(bmp, maxWidth, maxHeight);
    }

    /**
     * Scales down keeping the aspect ratio; a bitmap that already fits is returned as is.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, float maxWidth, float maxHeight) {
        // When called with ints from the other overload, the float parameters keep this division
        // from truncating to 0.
        float scale = Math.min(maxWidth / bmp.getWidth(), maxHeight / bmp.getHeight());
        if (scale >= 1) {
            return bmp;
        }
        // Math.max(1, ...) keeps a very thin picture at least one pixel wide or high, since
        // createScaledBitmap rejects a size of zero.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }

    public static void saveBitmap(Bitmap bmp, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Saves as JPEG at quality 90 and overwrites any file at path; an IOException is
            // printed, not thrown.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the view's background (the card placeholder) with the drawable.
     */
    @SuppressWarnings("deprecation")
    public static void setImageBitmap(ImageView iv, Drawable drawable) {
        iv.setBackgroundDrawable(drawable);
    }
}
