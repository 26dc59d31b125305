/*
 * Pairs an integer order id with a free-text status string.
 */
package ru.meltavan.customerclient.background_services.data

data class OrderStatus(val OrderId : Int , val Status : String)
