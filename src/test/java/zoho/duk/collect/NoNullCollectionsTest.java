/*
 * Checks that the no-null list and set refuse null with NullArgumentException, not only when
 * adding or setting but also in the constructor and in queries such as indexOf and contains. It
 * also checks that a refused call leaves the collection unchanged. A second test checks that
 * LuckyLambdas.rethrow and suppress let a checked IOException escape a plain Runnable as the very
 * same instance.
 */
package zoho.duk.collect;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.exception.NullArgumentException;
import com.zoho.commons.function.LuckyLambdas;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NoNullCollectionsTest
{
	@Test
	void nullIsRefused()
	{
		NoNullArrayList<String> list = new NoNullArrayList<>(List.of("a"));
		assertThrows(NullArgumentException.class, () -> list.add(null));
		assertThrows(NullArgumentException.class, () -> list.set(0, null));
		assertThrows(NullArgumentException.class, () -> list.addAll(Arrays.asList("b", null)));
		assertThrows(NullArgumentException.class, () -> list.indexOf(null));
		assertThrows(NullArgumentException.class, () -> new NoNullArrayList<>(Arrays.asList("b", null)));
		NoNullHashSet<String> set = new NoNullHashSet<>();
		assertThrows(NullArgumentException.class, () -> set.contains(null));
		assertThrows(NullArgumentException.class, () -> set.removeAll(Arrays.asList("a", null)));
		// addAll("b", null) was refused as a whole: the list still equals just "a", so "b" was not
		// added before the null was met.
		assertTrue(list.equals(List.of("a")) && set.isEmpty());
	}

	@Test
	void luckyLambdasLetTheCheckedExceptionThrough() throws IOException
	{
		IOException thrown = new IOException();
		// The casts choose which functional interface each lambda becomes. The Runnable then
		// throws the IOException undeclared, and assertSame shows it is not wrapped.
		Runnable rethrowing = LuckyLambdas.rethrow((LuckyLambdas.ThrowingRunnable<IOException>) () -> {
			throw thrown;
		});
		assertSame(thrown, assertThrows(IOException.class, rethrowing::run));
		Runnable suppressing = LuckyLambdas.suppress((LuckyLambdas.SupressedRunnable) () -> {
			throw thrown;
		});
		assertSame(thrown, assertThrows(IOException.class, suppressing::run));
	}
}
