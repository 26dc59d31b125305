package ru.meltavan.customerclient.common.LINQ;

/**
 * Условие отбора элемента для QueryList.
 */
public interface IWhere<T> {
    boolean Condition(T item);
}
