/*
 * Small static helpers: one records a named analytics event on the backend, the other decodes a
 * local image file scaled down to fit a requested size.
 */
package com.evnoza.staystrong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.parse.ParseAnalytics;

public class Utilities {

    // Records a view of the named screen in the backend's analytics.
    public static void track(String screen, Context context) {
        // Sends in the background, so the call returns before the event is stored.
        ParseAnalytics.trackEventInBackground(screen);
    }

    // Decodes a local image, halved as often as it takes to fit in width x height.
    public static Bitmap loadBitmapWithSize(String fileUri, int width, int height) {
        String path = Uri.parse(fileUri).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles until both sides fit: 4000x3000 into 1000x1000 goes 1, 2, 4, at which point 1000
        // and 750 fit.
        while (options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen factor.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
