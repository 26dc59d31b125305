package ru.meltavan.customerclient.enums;

/**
 * Состояния заказа. The server's status ID (_Order.getStatus().getID()) is one of these names.
 */
public enum OrderStatuses {
    /** Поиск машины. */
    search,
    /** Водитель едет к клиенту. */
    inway,
    /** Водитель рядом с клиентом. */
    nearcustomer,
    /** Водитель ожидает клиента. */
    driverwaitcustomer,
    /** Заказ выполняется. */
    execute,
    /** Исполнитель не найден. */
    executornotfound,
    /** Статус не распознан. */
    unknown;

    /**
     * The status for a server status ID, ignoring case; an unknown or null ID gives unknown.
     */
    public static OrderStatuses getShortStatus(String id) {
        for (OrderStatuses status : values()) {
            if (status.name().equalsIgnoreCase(id)) return status;
        }
        return unknown;
    }
}
