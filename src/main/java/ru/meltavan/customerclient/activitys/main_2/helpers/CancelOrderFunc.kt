/*
 * Wraps an order cancellation as an IFunc so it can run later; Func asks the ServerManager
 * singleton to cancel by order ID and returns its Server result.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.ServerManager.Server
import ru.meltavan.customerclient.ServerManager.ServerManager
import ru.meltavan.customerclient.common.AsyncAction.IFunc

class CancelOrderFunc(private val orderItem: _Order) : IFunc<Server> {
    override fun Func(): Server {
        return ServerManager.GetInstance().cancelOrder(orderItem.getID())
    }
}
