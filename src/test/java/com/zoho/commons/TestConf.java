/*
 * Builds the module conf tree that the code under test reads. modules deletes and recreates the
 * directory and writes module.xml, and file then adds a file under one module's subdirectory. Call
 * modules first, because it deletes every file written before it.
 */
package com.zoho.commons;

import com.zoho.commons.util.ZCLProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Writes the conf dir that ZCLProperties.CONTEXT_CONF_DIR names: module.xml and files per module. */
public final class TestConf
{
	private TestConf()
	{
	}

	/** Empties the conf dir and lists the modules in module.xml, in this order. */
	public static void modules(String... modules) throws IOException
	{
		Path dir = Path.of(ZCLProperties.CONTEXT_CONF_DIR);
		if (Files.exists(dir))
		{
			try (Stream<Path> paths = Files.walk(dir))
			{
				// Reverse order visits each entry before its parent, so every directory is already
				// empty when File.delete reaches it; a failed delete is silently ignored.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(dir);
		StringBuilder xml = new StringBuilder("<modules>\n");
		for (String module : modules)
		{
			xml.append("  <Module MODULENAME=\"").append(module).append("\"/>\n");
		}
		Files.writeString(dir.resolve("module.xml"), xml.append("</modules>\n"));
	}

	public static File file(String module, String fileName, String content) throws IOException
	{
		// Creates the module's subdirectory if needed; Files.writeString replaces any existing
		// file of that name, and the path written is returned as a File.
		Path file = Path.of(ZCLProperties.CONTEXT_CONF_DIR, module, fileName);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content).toFile();
	}
}
