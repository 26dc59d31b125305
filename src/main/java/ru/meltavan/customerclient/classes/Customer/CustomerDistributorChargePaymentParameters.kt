/*
 * Holds distributor charge payment settings: amounts, flags and type codes, without a
 * cost-calculation flag; all default to zero or false.
 */
package ru.meltavan.customerclient.classes.Customer

data class CustomerDistributorChargePaymentParameters(
    val ChargeLumpsum: Double = 0.0,
    val ChargePart: Double = 0.0,
    val EnforceRate: Boolean = false,
    val IsEnabled: Boolean = false,
    val IsLumpSum: Boolean = false,
    val SubType: Int = 0,
    val Type: Int = 0
)
