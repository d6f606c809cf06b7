package com.norvania.dpaysdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norvania.dpaysdk.task.ImageLoadTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows images from URLs, through BitmapCache.
 */
public class ImageLoader {

    /**
     * Shows the cached bitmap at once, else starts an ImageLoadTask that caches and shows it.
     */
    public static void loadImage(String url, ImageView imageView) {
        Bitmap bitmap = BitmapCache.getInstance().get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            new ImageLoadTask(url, imageView).executeUnnamed();
        }
    }

    /**
     * Fetches and decodes the image with an HTTP GET. Null when the fetch fails or the data is not
     * an image.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Logger.logWithTag("ImageLoader", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
