/*
 * Adapts lambdas that throw checked exceptions to the standard java.util.function types. Each
 * rethrow overload wraps a Throwing* interface in a standard lambda that catches any Throwable and
 * rethrows that same object through throwActualThrowable. Each suppress overload takes a
 * Supressed* interface, which already extends the standard type and implements it by a default
 * method that calls the throwing *0 method. suppress therefore just returns its argument. Either
 * way the original exception escapes the standard interface unwrapped and undeclared.
 */
package com.zoho.commons.function;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LuckyLambdas
{
	/**
	 * The class holds only static helpers and nested interfaces, so the private constructor
	 * prevents instantiation.
	 */
	private LuckyLambdas()
	{

	}

	/**
	 * The declared throws E makes the call site handle or declare E, although building the wrapper
	 * throws nothing. The exception actually surfaces later, when the returned Runnable runs.
	 */
	public static <E extends Throwable> Runnable rethrow(ThrowingRunnable<E> throwingRunnable) throws E
	{
		return () ->
		{
			try
			{
				throwingRunnable.run();
			}
			catch (Throwable ex)
			{
				// Catching Throwable includes errors and runtime exceptions, and each is rethrown
				// as the same object rather than wrapped.
				throwActualThrowable(ex);
			}
		};
	}

	public static <T, E extends Throwable> Consumer<T> rethrow(ThrowingConsumer<T, E> throwinConsumer) throws E
	{
		return t ->
		{
			try
			{
				throwinConsumer.accept(t);
			}
			catch (Throwable ex)
			{
				throwActualThrowable(ex);
			}
		};
	}

	public static <T, U, E extends Throwable> BiConsumer<T, U> rethrow(ThrowingBiConsumer<T, U, E> throwingBiConsumer) throws E
	{
		return (t, u) ->
		{
			try
			{
				throwingBiConsumer.accept(t, u);
			}
			catch (Throwable ex)
			{
				throwActualThrowable(ex);
			}
		};
	}

	public static <T, E extends Throwable> Supplier<T> rethrow(ThrowingSupplier<T, E> throwingSupplier) throws E
	{
		return () ->
		{
			try
			{
				return throwingSupplier.get();
			}
			catch (Throwable ex)
			{
				throwActualThrowable(ex);
				// This return is unreachable. It is needed because the compiler cannot see that
				// throwActualThrowable never returns normally.
				return null;
			}
		};
	}

	public static <T, R, E extends Throwable> Function<T, R> rethrow(ThrowingFunction<T, R, E> throwingFunction) throws E
	{
		return t ->
		{
			try
			{
				return throwingFunction.apply(t);
			}
			catch (Throwable ex)
			{
				throwActualThrowable(ex);
				return null;
			}
		};
	}

	public static <T, U, R, E extends Throwable> BiFunction<T, U, R> rethrow(ThrowingBiFunction<T, U, R, E> throwingFunction) throws E
	{
		return (t, u) ->
		{
			try
			{
				return throwingFunction.apply(t, u);
			}
			catch (Throwable ex)
			{
				throwActualThrowable(ex);
				return null;
			}
		};
	}

	/**
	 * The lambda argument is typed as SupressedRunnable, so its body may throw Exception. The same
	 * object is returned as a plain Runnable with no extra wrapper.
	 */
	public static Runnable suppress(SupressedRunnable runnable)
	{
		return runnable;
	}

	public static <T> Consumer<T> suppress(SupressedConsumer<T> consumer)
	{
		return consumer;
	}

	public static <T, U> BiConsumer<T, U> suppress(SupressedBiConsumer<T, U> biConsumer)
	{
		return biConsumer;
	}

	public static <T> Supplier<T> suppress(SupressedSupplier<T> supplier)
	{
		return supplier;
	}

	public static <T, R> Function<T, R> suppress(SupressedFunction<T, R> function)
	{
		return function;
	}

	@FunctionalInterface
	public static interface ThrowingRunnable<E extends Throwable>
	{
		void run() throws E;
	}

	@FunctionalInterface
	public static interface ThrowingConsumer<T, E extends Throwable>
	{
		void accept(T t) throws E;
	}

	@FunctionalInterface
	public static interface ThrowingBiConsumer<T, U, E extends Throwable>
	{
		void accept(T t, U u) throws E;
	}

	@FunctionalInterface
	public static interface ThrowingSupplier<T, E extends Throwable>
	{
		T get() throws E;
	}

	@FunctionalInterface
	public static interface ThrowingFunction<T, R, E extends Throwable>
	{
		R apply(T t) throws E;
	}

	@FunctionalInterface
	public static interface ThrowingBiFunction<T, U, R, E extends Throwable>
	{
		R apply(T t, U u) throws E;
	}

	@FunctionalInterface
	public static interface SupressedRunnable extends Runnable
	{
		/**
		 * run0 is the single abstract method, so a lambda assigned to this type implements run0,
		 * and the inherited run() calls it.
		 */
		void run0() throws Exception;

		@Override
		default void run()
		{
			try
			{
				run0();
			}
			catch (Exception ex)
			{
				// Only Exception is caught here. Errors already propagate from run0 without help.
				throwActualThrowable(ex);
			}
		}
	}

	@FunctionalInterface
	public static interface SupressedConsumer<T> extends Consumer<T>
	{
		void accept0(T t) throws Exception;

		@Override
		default void accept(T t)
		{
			try
			{
				accept0(t);
			}
			catch (Exception ex)
			{
				throwActualThrowable(ex);
			}
		}
	}

	@FunctionalInterface
	public static interface SupressedBiConsumer<T, U> extends BiConsumer<T, U>
	{
		void accept0(T t, U u) throws Exception;

		@Override
		default void accept(T t, U u)
		{
			try
			{
				accept0(t, u);
			}
			catch (Exception ex)
			{
				throwActualThrowable(ex);
			}
		}
	}

	@FunctionalInterface
	public static interface SupressedSupplier<T> extends Supplier<T>
	{
		T get0() throws Exception;

		@Override
		default T get()
		{
			try
			{
				return get0();
			}
			catch (Exception ex)
			{
				throwActualThrowable(ex);
				// Like the other returns after throwActualThrowable, this one is unreachable and
				// exists only to satisfy the compiler.
				return null;
			}
		};
	}

	@FunctionalInterface
	public static interface SupressedFunction<T, R> extends Function<T, R>
	{
		R apply0(T t) throws Exception;

		@Override
		default R apply(T t)
		{
			try
			{
				return apply0(t);
			}
			catch (Exception ex)
			{
				throwActualThrowable(ex);
				return null;
			}
		}
	}

	// Unchecked cast lets checked exceptions propagate without being declared
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwActualThrowable(Throwable throwable) throws E
	{
		// The cast to a type variable is erased, so it never fails at run time and any Throwable
		// passes through. At call sites with no throws clause, the compiler infers E as
		// RuntimeException, which is why the lambdas and default methods above compile.
		throw (E)throwable;
	}

}
