package com.pelratro.huancun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelratro.enity.QuanJu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) 
	{
	}

	/**
	 * Shows the image at url in imageView; bar shows while it downloads.
	 * @param b true: only a cached bitmap is shown, nothing is downloaded
	 */
	public void DisplayImage(String url, ImageView imageView, ProgressBar bar, boolean b) 
	{
		if (url == null || url.length() == 0) 
		{
			bar.setVisibility(View.GONE);
			return;
		}
		Bitmap bitmap = QuanJu.memoryCache.get(url);
		if (bitmap != null) 
		{
			imageView.setImageBitmap(bitmap);
			bar.setVisibility(View.GONE);
			return;
		}
		if (b) 
		{
			bar.setVisibility(View.GONE);
			return;
		}
		bar.setVisibility(View.VISIBLE);
		executor.submit(new Loader(url, imageView, bar));
	}

	/**
	 * Empties the shared QuanJu.memoryCache.
	 */
	public void clearCache() 
	{
		QuanJu.memoryCache.clear();
	}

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
			final Bitmap bitmap = download(url);
			if (bitmap != null) 
			{
				QuanJu.memoryCache.put(url, bitmap);
			}
			handler.post(new Runnable() 
			{
				public void run() 
				{
					if (bitmap != null && url.equals(imageView.getTag())) 
					{
						imageView.setImageBitmap(bitmap);
					}
					bar.setVisibility(View.GONE);
				}
			});
		}
	}

	// 下载并解码图片，失败时返回 null
	private static Bitmap download(String url) 
	{
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} finally 
		{
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
	}
}
