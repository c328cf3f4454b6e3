/*
 * Checks that the holder returns the registered test supplier, refuses a second registration, and
 * validates each value it reads from it. A blank data space name, a null bucket id or null queue
 * properties each raise ZCLException. restore() puts back ds1, 42 and null queue properties, the
 * values other tests start from.
 */
package com.zoho.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.dfs.ClientType;
import com.zoho.commons.TestSupplier;
import com.zoho.commons.exception.ZCLException;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceInfoHolderTest
{
	private final TestSupplier supplier = TestSupplier.get();

	@AfterEach
	void restore()
	{
		supplier.dataspaceName = "ds1";
		supplier.bucketNameId = "42";
		supplier.queueProperties = null;
	}

	@Test
	void registersOnceAndValidatesWhatTheSupplierGives()
	{
		assertSame(supplier, ServiceInfoHolder.getSupplierInstance());
		// The supplier is already registered, so registering it again throws.
		assertThrows(ZCLException.class, () -> ServiceInfoHolder.registerSupplier(supplier));

		assertEquals("ds1", ServiceInfoHolder.getDataspaceName());
		supplier.dataspaceName = " ";
		assertThrows(ZCLException.class, ServiceInfoHolder::getDataspaceName);
		supplier.bucketNameId = null;
		assertThrows(ZCLException.class, ServiceInfoHolder::getIdForStratusBucketName);

		assertThrows(ZCLException.class, ServiceInfoHolder::getZQProperties);
		Properties properties = new Properties();
		supplier.queueProperties = properties;
		// The returned wrapper hands back the same Properties object, not a copy.
		assertSame(properties, ServiceInfoHolder.getZQProperties().getProperties());

		assertEquals(ClientType.DEFAULT, ServiceInfoHolder.getDFSClientType());
	}
}
