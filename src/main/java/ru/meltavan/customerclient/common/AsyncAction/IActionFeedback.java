package ru.meltavan.customerclient.common.AsyncAction;

/**
 * Результат асинхронной операции: либо значение, либо ошибка.
 */
public interface IActionFeedback<T> {
    void onResponse(T result);

    void onFailure(Exception e);
}
