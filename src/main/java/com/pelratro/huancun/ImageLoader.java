/*
 * Shows network images in list rows through the shared bitmap cache. DisplayImage runs on the UI
 * thread: a cache hit is set at once, and a miss clears the view, shows the bar and queues a
 * Loader on a pool shared by every instance. Each Loader downloads through UserImage.getbitmap on
 * a pool thread and caches any non-null bitmap. It then posts back to the main looper, which alone
 * touches the views.
 */
package com.pelratro.huancun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelratro.enity.QuanJu;
import com.pelratro.webservice.UserImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the network in ImageViews, through QuanJu.memoryCache. Callers set the
 * view's tag to the URL first: a finished download is shown only while the tag still equals it,
 * since list rows are recycled.
 */
public class ImageLoader 
{
	// 所有 ImageLoader 共用的下载线程
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so the Runnable posted by Loader touches the ImageView and
	 * ProgressBar on the UI thread, the only thread allowed to change views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) 
	{
	}

	/**
	 * Shows the image at url in imageView; bar shows while it downloads. The view is cleared while
	 * it downloads and when url is empty, so a recycled row shows no other row's image.
	 * @param b true: only a cached bitmap is shown, nothing is downloaded
	 */
	public void DisplayImage(String url, ImageView imageView, ProgressBar bar, boolean b) 
	{
		if (url == null || url.length() == 0) 
		{
			imageView.setImageDrawable(null);
			bar.setVisibility(View.GONE);
			return;
		}
		// A hit costs no thread work; only a miss goes on to the b check and the download.
		Bitmap bitmap = QuanJu.memoryCache.get(url);
		if (bitmap != null) 
		{
			imageView.setImageBitmap(bitmap);
			bar.setVisibility(View.GONE);
			return;
		}
		// On a miss with b true the view is not cleared, so it keeps whatever it already showed;
		// only the bar is hidden.
		if (b) 
		{
			bar.setVisibility(View.GONE);
			return;
		}
		imageView.setImageDrawable(null);
		bar.setVisibility(View.VISIBLE);
		// At most three downloads run at once across all instances, and later ones wait in the
		// pool's queue. The same URL asked for twice before the first finishes gets two Loaders
		// and is downloaded twice.
		executor.submit(new Loader(url, imageView, bar));
	}

	/**
	 * Empties the shared QuanJu.memoryCache.
	 */
	public void clearCache() 
	{
		QuanJu.memoryCache.clear();
	}

	/**
	 * Inner (non-static) so that run can reach the enclosing instance's handler.
	 */
	private class Loader implements Runnable 
	{
		private String url;
		private ImageView imageView;
		private ProgressBar bar;

		Loader(String url, ImageView imageView, ProgressBar bar) 
		{
			this.url = url;
			this.imageView = imageView;
			this.bar = bar;
		}

		public void run() 
		{
			final Bitmap bitmap = new UserImage().getbitmap(url);
			if (bitmap != null) 
			{
				// A failed download is not cached, so the next DisplayImage for the same URL tries
				// again.
				QuanJu.memoryCache.put(url, bitmap);
			}
			handler.post(new Runnable() 
			{
				public void run() 
				{
					// The bar is hidden on every outcome, even when the bitmap is null or the
					// view's tag has moved on to another URL.
					if (bitmap != null && url.equals(imageView.getTag())) 
					{
						imageView.setImageBitmap(bitmap);
					}
					bar.setVisibility(View.GONE);
				}
			});
		}
	}
}
