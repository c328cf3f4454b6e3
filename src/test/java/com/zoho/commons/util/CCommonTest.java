/*
 * Checks module configuration lookup: CCommon returns a named file from every module that has it,
 * in module order, as an unmodifiable list and empty for a blank name; it also loads a file's
 * properties and joins strings.
 */
package com.zoho.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.commons.TestConf;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class CCommonTest
{
	@Test
	void findsAModuleFileInModuleOrder() throws Exception
	{
		TestConf.modules("a", "b", "c");
		File a = TestConf.file("a", "zcl-shards.properties", "x=1\n");
		// Module b has only another file, so it is left out of the result.
		TestConf.file("b", "other.properties", "");
		File c = TestConf.file("c", "zcl-shards.properties", "x=3\n");

		List<File> files = CCommon.getConfFileFromAllModules("zcl-shards.properties");
		assertEquals(List.of(a, c), files);
		assertThrows(UnsupportedOperationException.class, () -> files.add(a));
		assertEquals(List.of(), CCommon.getConfFileFromAllModules(" "));
		assertEquals("3", CCommon.loadProperties(c).getProperty("x"));
		assertEquals("a_1", CCommon.concatenate("a", "_", "1"));
	}
}
