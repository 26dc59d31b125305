/*
 * Pairs a DriverPosition with an integer order id, and equality compares both.
 */
package ru.meltavan.customerclient.background_services.data

data class OrderDriverPosition (val driverPosition: DriverPosition, val OrderId: Int)
