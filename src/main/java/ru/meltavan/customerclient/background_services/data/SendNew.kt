/*
 * Holds a list of integer ids plus a type string, and equality compares list contents.
 */
package ru.meltavan.customerclient.background_services.data

data class SendNew(val ObjectIds : List<Int> , val  Type : String)
