/*
 * Mutable icon id and address text; defaults allow construction without arguments.
 */
package ru.meltavan.customerclient.data

data class AddressInfo(var iconID: Int = 0, var adressInfo: String = "")
