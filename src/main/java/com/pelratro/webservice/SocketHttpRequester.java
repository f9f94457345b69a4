/*
 * Writes a multipart POST by hand over a plain TCP socket. The text fields and the file part's
 * header are built as UTF-8 bytes first, so that Content-Length is known before anything is sent.
 * After the headers come the fields, the file header, the file streamed in 1024-byte chunks, a
 * CRLF and the closing boundary. Only the response's status line is read before the socket is
 * closed.
 */
package com.pelratro.webservice;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a file as multipart/form-data, with the HTTP request written by hand over a socket.
 */
public class SocketHttpRequester 
{
	private static final String BOUNDARY = "---------------------------7da2137580612";
	/**
	 * The final delimiter: the boundary with a trailing "--".
	 */
	private static final String ENDLINE = "--" + BOUNDARY + "--\r\n";

	/**
	 * Sends params as form fields and file under its parameter name to path.
	 * @return true only when the server's status line says 200
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception 
	{
		// 文本参数部分
		StringBuilder text = new StringBuilder();
		// Fields go out in the map's iteration order. An empty map sends no text parts, and a null
		// map throws.
		for (Map.Entry<String, String> entry : params.entrySet()) 
		{
			text.append("--").append(BOUNDARY).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			text.append(entry.getValue()).append("\r\n");
		}
		// Bytes are counted, not characters: a Chinese character in a value takes 3 bytes and adds
		// 3 to Content-Length.
		byte[] textData = text.toString().getBytes("UTF-8");
		// 文件部分的头
		StringBuilder fileHead = new StringBuilder();
		fileHead.append("--").append(BOUNDARY).append("\r\n");
		fileHead.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFilename()).append("\"\r\n");
		fileHead.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		byte[] fileHeadData = fileHead.toString().getBytes("UTF-8");
		byte[] endData = ENDLINE.getBytes("UTF-8");
		// the file body is followed by "\r\n" before the closing boundary
		long length = textData.length + fileHeadData.length + file.getFile().length() + 2 + endData.length;

		URL url = new URL(path);
		// -1 means the URL gave no port, so 80 is used.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		// getFile keeps the path and the query, so parameters in path reach the server; an empty
		// path becomes "/".
		String target = url.getFile().length() == 0 ? "/" : url.getFile();
		Socket socket = new Socket(url.getHost(), port);
		try 
		{
			OutputStream out = socket.getOutputStream();
			StringBuilder head = new StringBuilder();
			head.append("POST ").append(target).append(" HTTP/1.1\r\n");
			// The port is added to Host only when it isn't 80, as in "example.com:8080".
			head.append("Host: ").append(url.getHost()).append(port == 80 ? "" : ":" + port).append("\r\n");
			head.append("Content-Type: multipart/form-data; boundary=").append(BOUNDARY).append("\r\n");
			head.append("Content-Length: ").append(length).append("\r\n");
			// Asks the server to close the connection after its response.
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			out.write(textData);
			out.write(fileHeadData);
			InputStream in = new FileInputStream(file.getFile());
			try 
			{
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) 
				{
					out.write(buffer, 0, len);
				}
			} finally 
			{
				in.close();
			}
			// This is the 2 counted in length.
			out.write("\r\n".getBytes("UTF-8"));
			out.write(endData);
			out.flush();
			// 读取状态行，如 "HTTP/1.1 200 OK"
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String status = reader.readLine();
			if (status == null) 
			{
				return false;
			}
			// For "HTTP/1.1 200 OK", parts[1] is "200", which gives true; "HTTP/1.1 500 Internal
			// Server Error" gives false.
			String[] parts = status.split(" ");
			return parts.length > 1 && parts[1].equals("200");
		} finally 
		{
			// Closing the socket also closes its streams, including the reader.
			socket.close();
		}
	}
}
