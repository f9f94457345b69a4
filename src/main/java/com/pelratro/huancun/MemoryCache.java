/*
 * Maps URLs to bitmaps in a synchronized HashMap, so the UI thread and ImageLoader's pool threads
 * can use one instance together. Entries stay until clear is called, since nothing else removes
 * them.
 */
package com.pelratro.huancun;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by their URL. One instance is shared as QuanJu.memoryCache.
 */
public class MemoryCache 
{
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * @return the bitmap stored for url, or null
	 */
	public Bitmap get(String url) 
	{
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) 
	{
		cache.put(url, bitmap);
	}

	public void clear() 
	{
		cache.clear();
	}
}
