/*
 * Implements MangoBean by running each lambda at once on the calling thread and returning its
 * result unchanged, with no transaction handling of its own. The bite and sourBite overloads all
 * follow one pattern: reject a null lambda, then invoke it with the given arguments.
 */
package com.zoho.commons.bean;

import com.zoho.commons.function.LuckyLambdas;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class MangoBeanImpl implements MangoBean{

    @Override
    public void bite(Runnable runnable) {
        // Objects.requireNonNull throws NullPointerException for a null lambda before anything
        // runs; the arguments themselves are never checked, so null arguments reach the lambda as
        // given.
        Objects.requireNonNull(runnable).run();
    }

    @Override
    public <R> R bite(Supplier<R> supplier) {
        return Objects.requireNonNull(supplier).get();
    }

    @Override
    public <T> void bite(Consumer<T> consumer, T consumable) {
        Objects.requireNonNull(consumer).accept(consumable);
    }

    @Override
    public <T, U> void bite(BiConsumer<T, U> biConsumer, T consumableOne, U consumableTwo) {
        Objects.requireNonNull(biConsumer).accept(consumableOne, consumableTwo);
    }

    @Override
    public <T, R> R bite(Function<T, R> function, T arg) {
        // The function's return value, including null, is returned as is.
        return Objects.requireNonNull(function).apply(arg);
    }

    @Override
    public <T, U, R> R bite(BiFunction<T, U, R> biFunction, T argOne, U argTwo) {
        return Objects.requireNonNull(biFunction).apply(argOne, argTwo);
    }

    @Override
    public <E extends Throwable> void sourBite(LuckyLambdas.ThrowingRunnable<E> throwingRunnable) throws E {
        // Any exception the lambda throws, checked or not, passes through unwrapped, unlike
        // newBiter, which wraps lookup failures in ZCLException.
        Objects.requireNonNull(throwingRunnable).run();
    }

    @Override
    public <R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingSupplier<R, E> throwingSupplier) throws E {
        return Objects.requireNonNull(throwingSupplier).get();
    }

    @Override
    public <T, E extends Throwable> void sourBite(LuckyLambdas.ThrowingConsumer<T, E> throwingConsumer, T consumable) throws E {
        Objects.requireNonNull(throwingConsumer).accept(consumable);
    }

    @Override
    public <T, U, E extends Throwable> void sourBite(LuckyLambdas.ThrowingBiConsumer<T, U, E> throwingBiConsumer, T consumableOne, U consumableTwo) throws E {
        Objects.requireNonNull(throwingBiConsumer).accept(consumableOne, consumableTwo);
    }

    @Override
    public <T, R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingFunction<T, R, E> throwingFunction, T arg) throws E {
        return Objects.requireNonNull(throwingFunction).apply(arg);
    }

    @Override
    public <T, U, R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingBiFunction<T, U, R, E> throwingBiFunction, T argOne, U argTwo) throws E {
        // The same pattern applies to two-argument throwing functions: E from throwingBiFunction
        // is declared here, so callers must handle it or rethrow it.
        return Objects.requireNonNull(throwingBiFunction).apply(argOne, argTwo);
    }
    
}
