/*
 * Holds one upload part with its values fixed at construction: the name sent as filename, the
 * local File that SocketHttpRequester.post measures and streams, the form field name and the
 * part's Content-Type.
 */
package com.pelratro.webservice;

import java.io.File;

/**
 * One file sent in a multipart form field by SocketHttpRequester.
 */
public class FormFile 
{
	private String filename;// 文件名称
	private File file;// 要上传的文件
	private String parameterName;// 表单字段名称
	private String contentType;// 内容类型，如 application/octet-stream

	public FormFile(String filename, File file, String parameterName, String contentType) 
	{
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() 
	{
		return filename;
	}

	public File getFile() 
	{
		return file;
	}

	public String getParameterName() 
	{
		return parameterName;
	}

	public String getContentType() 
	{
		return contentType;
	}
}
