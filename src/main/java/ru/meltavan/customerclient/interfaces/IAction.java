package ru.meltavan.customerclient.interfaces;

/**
 * Действие без параметров (обратный вызов).
 */
public interface IAction {
    void action();
}
