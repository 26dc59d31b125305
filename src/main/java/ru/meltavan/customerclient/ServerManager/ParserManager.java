/*
 * Turns a get_orders answer into a list of _Order objects. Gson maps each element of the Orders
 * array onto _Order's fields by name, so those field names must match the server's JSON keys.
 */
package ru.meltavan.customerclient.ServerManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Разбор ответов сервера в модели приложения.
 */
public class ParserManager {

    /** Ответ get_orders → список заказов (поле Orders). */
    public static QueryList<_Order> parseOrders(JsonObject answer) {
        Gson gson = new Gson();
        QueryList<_Order> orders = new QueryList<>();
        for (JsonElement order : answer.getAsJsonArray("Orders")) {
            orders.add(gson.fromJson(order, _Order.class));
        }
        return orders;
    }
}
