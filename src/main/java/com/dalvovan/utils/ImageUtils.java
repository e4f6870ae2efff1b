/*
 * Each loadImage call starts its own worker thread, which opens the URL, decodes the stream with
 * BitmapFactory and then posts the bitmap to the main looper, because an ImageView may only be
 * changed on the UI thread. The shared instance has no fields, so calls do not depend on each
 * other.
 */
package com.dalvovan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures from the network into ImageViews: the download runs on a worker thread, the
 * picture is set on the main thread. A failed load leaves the view as it was.
 */
public class ImageUtils {
    private static ImageUtils mInstance;

    public static synchronized ImageUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageUtils();
        }
        return mInstance;
    }

    public void loadImage(final String url, final ImageView iv) {
        // A new thread per call means two loads into the same view can finish in either order, and
        // the later one sets the picture.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null when the bytes are not an image, and then nothing
                    // is posted.
                    if (bmp != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageBitmap(bmp);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
