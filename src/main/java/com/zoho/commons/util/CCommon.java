/*
 * Static helpers for configuration files. loadProperties reads one properties file, and
 * getConfFileFromAllModules reads the module list from module.xml under
 * ZCLProperties.CONTEXT_CONF_DIR and collects the named file from each module's folder.
 * concatenate joins strings and is used to build names such as zip file names.
 */
package com.zoho.commons.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class CCommon {

	public static final Logger LOGGER = Logger.getLogger(CCommon.class.getName());

	private CCommon() {
		// hide default constructor
	}

	public static Properties loadProperties(File file) throws IOException {
		try {
			Properties properties = new Properties();
			// Try-with-resources closes the stream even when load fails. The outer catch logs and
			// rethrows the same exception, so callers still receive it.
			try (InputStream in = Files.newInputStream(file.toPath())) {
				properties.load(in);
			}
			return properties;
		}
		catch (IOException e) {
			LOGGER.log(Level.SEVERE, "[ZCL-Util] Exception while loading properties ", e);// No
																							// I18N
			throw e;
		}
	}

	/*
	 * gets all files with the same name under different module folders
	 * for example if fileName is sharding-rule.xml, will get all sharding-rule.xml under all applicable module folders
	 */
	public static List<File> getConfFileFromAllModules(String fileName) throws IOException {
		List<File> fileList = null;
		if (fileName != null && !fileName.isBlank()) {
			try {
				DataObject module = Xml2DoConverter.transform(ZCLProperties.CONTEXT_CONF_DIR + File.separator + "module.xml");// No I18N
				// Iterates the MODULENAME values of the Module rows, and the returned list follows
				// that order.
				Iterator it = module.get("Module", "MODULENAME"); // No I18N
				while (it.hasNext()) {
					String moduleName = (String) it.next();
					// For example, fileName "sharding-rule.xml" and module "m1" give
					// CONTEXT_CONF_DIR/m1/sharding-rule.xml. Modules without the file are skipped.
					File shardConfFile = new File(ZCLProperties.CONTEXT_CONF_DIR + File.separator + moduleName + File.separator + fileName);
					if (shardConfFile.exists()) {
						if (fileList == null) {
							fileList = new ArrayList<>();
						}
						fileList.add(shardConfFile);
					}
				}
			}
			catch (DataAccessException | SAXException e) {
				// Parse and data errors are wrapped so callers handle a single checked exception
				// type.
				throw new IOException(e);
			}
		}
		// A null or blank name, or no matching file, yields an empty list. The result is never
		// null and cannot be modified.
		return fileList != null ? Collections.unmodifiableList(fileList) : Collections.emptyList();
	}

	public static String concatenate(String... strings) {
		StringBuilder builder = new StringBuilder();
		// A null element is appended as "null". For example, ("a", "_", "1") gives "a_1".
		for (String str : strings) {
			builder.append(str);
		}
		return builder.toString();
	}
}
