/*
 * Both public methods go through post. It opens an HttpURLConnection, writes the given bytes with
 * a fixed length and decodes a 200 body with the caller's charset name. readAll is package-visible
 * so that UserImage reads its downloads the same way.
 */
package com.pelratro.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP POST requests to the server. Every failure (an exception or an answer other than
 * 200) gives "" instead of a body.
 */
public class HttpUtils 
{
	/**
	 * POSTs to path, whose query string already carries the parameters, with an empty body.
	 * @return the response body decoded with encode, or "" when the request fails
	 */
	public String sendPostMessage(String path, String encode) 
	{
		// An empty body: the Content-Length is 0 and no Content-Type header is sent.
		return post(path, encode, new byte[0], null);
	}

	/**
	 * POSTs json as the request body (application/json in encode).
	 * @return the response body ("success" when the server stored it), or "" when the request fails
	 */
	public String sendMesssage(String path, String encode, String json) 
	{
		try 
		{
			// An unknown charset name makes getBytes throw; that is caught below and gives "".
			return post(path, encode, json.getBytes(encode), "application/json; charset=" + encode);
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		}
	}

	private String post(String path, String encode, byte[] data, String contentType) 
	{
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) new URL(path).openConnection();
			// Timeouts of 5 s to connect and 10 s per read; a timeout throws and gives "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			if (contentType != null) 
			{
				conn.setRequestProperty("Content-Type", contentType);
			}
			// Fixed-length mode sends Content-Length and streams the body instead of buffering it.
			// The number of bytes written must equal data.length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Only 200 counts; another 2xx code such as 201 also gives "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
			{
				return "";
			}
			return new String(readAll(conn.getInputStream()), encode);
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		} finally 
		{
			// Runs on every return path, including the "" ones.
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads in to its end and closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException 
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 only at the end of the stream; each pass copies up to 1024 bytes.
		while ((len = in.read(buffer)) != -1) 
		{
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toByteArray();
	}
}
