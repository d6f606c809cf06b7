/*
 * Loads a bitmap from a URL in the background and stores it in the shared BitmapCache. It sets the
 * bitmap on the target ImageView only if the task has not finished and the view still exists.
 */
package com.norvania.dpaysdk.task;

import java.lang.ref.WeakReference;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvania.dpaysdk.ui.BitmapCache;
import com.norvania.dpaysdk.ui.ImageLoader;
import com.norvania.dpaysdk.util.task.AsyncTask;

public class ImageLoadTask extends AsyncTask {

	private boolean cancelled;

	private String url;
	/**
	 * The reference is weak, so a pending load does not keep the view alive, and get() returns
	 * null once the view is collected.
	 */
	private WeakReference<ImageView> imageRef;

	public ImageLoadTask(String url, ImageView imageView) {
		this.url = url;
		imageRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	public Object doInBackground(Object... params) {
		return ImageLoader.loadBitmap(url);
	}

	@Override
	public void onResult(Object result, String taskId) {
		if (result != null) {
			Bitmap bitmap = (Bitmap) result;
			// The bitmap is cached before the cancelled check, so a finished task still fills the
			// cache.
			BitmapCache.getInstance().put(url, bitmap);
			if (cancelled) {
			} else {
				ImageView imageView = imageRef.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
		super.onResult(result, taskId);
	}

	@Override
	public void onFinish() {
		cancelled = true;
		super.onFinish();
	}

}
