package ru.meltavan.customerclient.common.AsyncAction;

/**
 * Работа, выполняемая AsyncAction в фоновом потоке.
 */
public interface IFunc<T> {
    T Func() throws Exception;
}
