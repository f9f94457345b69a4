/*
 * Downloads avatar images. getbytes does a GET with 5 s connect and 10 s read timeouts and reads
 * the body through HttpUtils.readAll. getbitmap decodes those bytes, getPicturebyte writes them to
 * disk, and delete removes that file. Failures come back as null or false, not as exceptions.
 */
package com.pelratro.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelratro.enity.QuanJu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The user's avatar: fetched from its URL and kept as QuanJu.qqwenjian/&lt;openId&gt;.jpg.
 */
public class UserImage 
{
	/**
	 * @return the bitmap at url, or null when it can't be downloaded or decoded
	 */
	public Bitmap getbitmap(String url) 
	{
		byte[] data = getbytes(url);
		if (data == null) 
		{
			return null;
		}
		// decodeByteArray returns null when the bytes are not an image it can decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Downloads the image at url and saves it as QuanJu.qqwenjian/openId.jpg, creating the folder.
	 * @return true when the file was written
	 */
	public boolean getPicturebyte(String url, String openId) 
	{
		byte[] data = getbytes(url);
		if (data == null) 
		{
			return false;
		}
		try 
		{
			File dir = new File(QuanJu.qqwenjian);
			if (!dir.exists()) 
			{
				// The result of mkdirs is not checked; if the folder is still missing,
				// FileOutputStream throws and false is returned.
				dir.mkdirs();
			}
			// An existing file for the same openId is overwritten.
			FileOutputStream out = new FileOutputStream(QuanJu.qqwenjian + "/" + openId + ".jpg");
			try 
			{
				out.write(data);
			} finally 
			{
				out.close();
			}
			return true;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the saved avatar of openId, if there is one.
	 */
	public void delete(String openId) 
	{
		// A missing file is left alone, and the boolean result of delete is ignored.
		new File(QuanJu.qqwenjian + "/" + openId + ".jpg").delete();
	}

	// 下载 url 的全部字节，失败或为空时返回 null
	private byte[] getbytes(String url) 
	{
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// No method is set, so this is a GET; any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
			{
				return null;
			}
			byte[] bytes = HttpUtils.readAll(conn.getInputStream());
			// An empty body is treated as a failure, so callers only need to check for null.
			return bytes.length > 0 ? bytes : null;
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
