package com.zoho.commons.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.commons.db.rdbms.enums.TransactionType;
import com.zoho.commons.exception.ZCLException;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MangoBeanTest
{
	@Test
	void everyTransactionTypeGivesABiterThatRunsTheCall()
	{
		for (TransactionType type : TransactionType.values())
		{
			MangoBean biter = MangoBean.newBiter("ds1", type);
			assertEquals(3, biter.bite((Integer a, Integer b) -> a + b, 1, 2));
		}
	}

	@Test
	void aCheckedExceptionReachesTheCallerUnwrapped()
	{
		IOException thrown = new IOException("disk");
		IOException caught = assertThrows(IOException.class, () -> MangoBean.newBiter("ds1").sourBite(() -> {
			throw thrown;
		}));
		assertSame(thrown, caught);
		assertThrows(ZCLException.class, () -> MangoBean.newBiter("ds1", null));
	}
}
