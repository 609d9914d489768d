/*
 * Loads a remote image into a RoundedImageView. Each call starts a new thread that fetches and
 * decodes the bytes, then posts a Runnable so the view is changed on its UI thread. Nothing is
 * cached, so every call downloads again.
 */
package com.evnoza.staystrong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.makeramen.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

    // Fetches the image off the UI thread, then shows it in the view with the given rounding.
    public void downloadImage(final String url, final RoundedImageView view, final int cornerRadius,
                              final boolean mutateBackground, final boolean oval) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views may only be touched on the thread that owns them, hence the post
                    // rather than setting the bitmap here.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setCornerRadius((float) cornerRadius);
                            view.setMutateBackground(mutateBackground);
                            view.setOval(oval);
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // On a failed fetch the error is only printed, and the view keeps its current
                    // image.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
