package ru.meltavan.customerclient.classes.Orders;

import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Подписчик ActiveOrdersMonitoring на обновление списка активных заказов.
 */
public interface IOrderMonitoringListener {
    void onOrdersUpdateChanges(QueryList<_Order> orders);
}
