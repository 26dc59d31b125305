package ru.meltavan.customerclient.interfaces;

/**
 * Обратный вызов для перезагрузки списка тарифов
 */
public interface IReloadTarriffsCallback {

    /**
     * This is the only abstract method, so callers can pass a lambda.
     */
    void reloadTarrifs(boolean isReload);
}
