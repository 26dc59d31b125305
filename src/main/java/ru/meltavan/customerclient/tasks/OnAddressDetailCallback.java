package ru.meltavan.customerclient.tasks;

import ru.meltavan.customerclient.NewDataSharing._Point;

/**
 * Результат AddressDetailTask (вызывается в главном потоке).
 */
public interface OnAddressDetailCallback {
    /**
     * @param point the detailed point, the given point if no lookup was needed or it failed, or null
     */
    void onSuccessResponse(_Point point);
}
