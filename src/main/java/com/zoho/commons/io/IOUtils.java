package com.zoho.commons.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils
{
	private IOUtils()
	{
	}

	public static InputStream wrap(InputStream inputStream)
	{
		return new BufferedInputStream(inputStream);
	}

	public static OutputStream wrap(OutputStream outputStream)
	{
		return new BufferedOutputStream(outputStream);
	}
}
