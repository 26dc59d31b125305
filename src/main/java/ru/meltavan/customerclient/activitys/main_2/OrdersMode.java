package ru.meltavan.customerclient.activitys.main_2;

/**
 * Whether the main screen works with an active order (the order panel) or without one (free
 * drivers, new order).
 */
public enum OrdersMode {
    WorkWithActiveOrder,
    WorkWithoutActiveOrder
}
