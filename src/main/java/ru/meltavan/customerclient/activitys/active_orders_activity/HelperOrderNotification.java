/*
 * Keeps one process-wide table of the last known status for each order key, reached through
 * getInstance. Every read and write locks the same private monitor, so the map can be used from
 * several threads. setLastStatus inserts or overwrites an entry, while notificatedByOrder only
 * overwrites an order that is already present. deleteInformationFromMap drops an entry, so a later
 * getLastStatus falls back to unknown.
 */
package ru.meltavan.customerclient.activitys.active_orders_activity;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;

import ru.meltavan.customerclient.enums.OrderStatuses;

public class HelperOrderNotification {
    private static final HelperOrderNotification ourInstance = new HelperOrderNotification();
    public static HelperOrderNotification getInstance() {
        return ourInstance;
    }
    private Object m_syncObject = new Object();
    private HelperOrderNotification(){  }
    private OrderStatuses lastStatus; //Статус последнего заказа
    private HashMap<String,OrderStatuses> mapOrders = new HashMap<>(); //Коллекция заказов с их последним статусом
    private SharedPreferences mSharedPreferencesUtils;


    /**
     * Only orders already in the map are updated; an unseen key is silently ignored, so an order
     * must first be registered through setLastStatus.
     */
    public void notificatedByOrder(String guidOrder, OrderStatuses lastOrderStatus) {
        synchronized (m_syncObject) {
            if(mapOrders.containsKey(guidOrder))
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    // Map.replace exists only from API 24, so older devices get the same overwrite
                    // by removing the key and putting it back.
                    mapOrders.replace(guidOrder,lastOrderStatus);
                }else {
                    mapOrders.remove(guidOrder);
                    mapOrders.put(guidOrder,lastOrderStatus);
                }
        }
    }

    public void deleteInformationFromMap(String guidOrder) {
        synchronized (m_syncObject) {
            mapOrders.remove(guidOrder);
        }
    }

    public OrderStatuses getLastStatus(String guidOrder){
        synchronized (m_syncObject) {
            // An untracked order yields unknown, so callers need no null check; an order stored
            // with a null status still returns null.
            if (mapOrders.containsKey(guidOrder))
                return mapOrders.get(guidOrder);
            else
                return OrderStatuses.unknown;
        }
    }

    /**
     * Unlike notificatedByOrder, this also adds keys that are not yet tracked, so it is the method
     * that starts tracking an order.
     */
    public void setLastStatus(String guidOrder, OrderStatuses lastorderStatus){
        synchronized (m_syncObject) {
            if(mapOrders.containsKey(guidOrder))
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    mapOrders.replace(guidOrder,lastorderStatus);
                }else{
                    mapOrders.remove(guidOrder);
                    mapOrders.put(guidOrder,lastorderStatus);
                }
            else
                mapOrders.put(guidOrder, lastorderStatus);
        }
    }

    //mapOrders контейнер с ключом guidOrder и значением OrderStatuses (состояние заказа)
    public boolean containsOrder(String guidOrder){
        synchronized (m_syncObject) {
            return mapOrders.containsKey(guidOrder);
        }
    }
}
