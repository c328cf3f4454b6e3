/*
 * Settings lookup: the static block loads the defaults first, and because initialisers run in
 * source order CONTEXT_CONF_DIR can already read them; each lookup prefers a system property over
 * the default.
 */
package com.zoho.commons.util;

import com.zoho.commons.exception.ZCLException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library's settings: defaults from zcl.properties on the class path, each overridden by a
 * system property of the same name.
 */
public final class ZCLProperties {

	private static final Properties DEFAULTS = new Properties();

	static {
		try (InputStream in = ZCLProperties.class.getResourceAsStream("/zcl.properties")) {
			DEFAULTS.load(in);
		}
		catch (IOException e) {
			throw new ZCLException(e);
		}
	}

	/** The server's conf folder: module.xml and a folder per module. */
	public static final String CONTEXT_CONF_DIR = getString("context.conf.dir");

	private ZCLProperties() {
	}

	public static String getString(String key) {
		return System.getProperty(key, DEFAULTS.getProperty(key));
	}

	public static long getLong(String key) {
		// A key set in neither place reaches parseLong as null and throws NumberFormatException.
		return Long.parseLong(getString(key));
	}
}
