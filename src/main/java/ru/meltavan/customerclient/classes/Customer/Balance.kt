/*
 * Account balance record with Double amounts, where fields default to zero or an empty string.
 */
package ru.meltavan.customerclient.classes.Customer

data class Balance(
        val AccountID  :Int = 0,
        val Credit  : Double = 0.0,
        val Currency :String = "",
        val Locked : Double = 0.0,
        val  Value :Double = 0.0)
