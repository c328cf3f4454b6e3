/*
 * Declares an executor for lambdas that is bound to a transaction type: newBiter looks up an
 * implementation bean by transaction type and dataspace, and each bite or sourBite overload runs
 * one lambda shape through it. The bite overloads take the standard java.util.function types. The
 * sourBite overloads take the LuckyLambdas throwing variants and declare their exception type E,
 * so checked exceptions reach the caller.
 */
package com.zoho.commons.bean;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.commons.db.rdbms.enums.TransactionType;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.function.LuckyLambdas;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface MangoBean {

    /**
     * Uses _SUPPORTS when only a dataspace is given.
     */
    public static MangoBean newBiter(String dataspaceName) {
        return newBiter(dataspaceName, TransactionType._SUPPORTS);
    }

    /**
     * Passes a null dataspace name to the lookup.
     */
    public static MangoBean newBiter(TransactionType transactionType) {
        return newBiter(null, transactionType);
    }

    /**
     * Maps each transaction type to its own bean name; for example, _REQUIRES_NEW looks up
     * MangoBean-NewT.
     */
    public static MangoBean newBiter(String dataspaceName, TransactionType transactionType) {
        try {
            switch(transactionType) {
                case _REQUIRES -> {
                    return (MangoBean) BeanUtil.lookup("MangoBean-RT", dataspaceName);
                }
                case _REQUIRES_NEW -> {
                    return (MangoBean) BeanUtil.lookup("MangoBean-NewT", dataspaceName);
                }
                case _SUPPORTS -> {
                    return (MangoBean) BeanUtil.lookup("MangoBean-ST", dataspaceName);
                }
                case _NO_SUPPORT -> {
                    return (MangoBean) BeanUtil.lookup("MangoBean-NoT", dataspaceName);
                }
                // A null transactionType fails the switch with a NullPointerException. That
                // exception, this RuntimeException and any lookup failure are all caught below and
                // rethrown wrapped in ZCLException.
                default -> throw new RuntimeException("Invalid Transaction Type: "+transactionType);
            }
        } catch (Exception e) {
            throw new ZCLException(e);
        }
    }

    public void bite(Runnable runnable);

    public <R> R bite(Supplier<R> supplier);

    public <T> void bite(Consumer<T> consumer, T consumable);

    public <T, U> void bite(BiConsumer<T, U> biConsumer, T consumableOne, U consumableTwo);

    public <T, R> R bite(Function<T, R> function, T arg);

    public <T, U, R> R bite(BiFunction<T, U, R> biFunction, T argOne, U argTwo);

    public <E extends Throwable> void sourBite(LuckyLambdas.ThrowingRunnable<E> throwingRunnable) throws E;

    public <R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingSupplier<R, E> throwingSupplier) throws E;

    public <T, E extends Throwable> void sourBite(LuckyLambdas.ThrowingConsumer<T, E> throwingConsumer, T consumable) throws E;

    public <T, U, E extends Throwable> void sourBite(LuckyLambdas.ThrowingBiConsumer<T, U, E> throwingBiConsumer, T consumableOne, U consumableTwo) throws E;

    public <T, R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingFunction<T, R, E> throwingFunction, T arg) throws E;

    public <T, U, R, E extends Throwable> R sourBite(LuckyLambdas.ThrowingBiFunction<T, U, R, E> throwingBiFunction, T argOne, U argTwo) throws E;
}
