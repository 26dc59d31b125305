/*
 * Immutable name and phone pair with data-class equality and copy.
 */
package ru.meltavan.customerclient.data

data class Contact(val name: String, val phone: String)
