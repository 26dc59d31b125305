/*
 * Holds a customer's charge payment settings: lump-sum and part amounts, flags and type codes,
 * each defaulting to zero or false.
 */
package ru.meltavan.customerclient.classes.Customer

data class CustomerChargePaymentParameters(
    val ChargeLumpsum: Double = 0.0,
    val ChargePart: Double = 0.0,
    val EnforceRate: Boolean = false,
    val IsEnabled: Boolean = false,
    val IsLumpSum: Boolean = false,
    val SubType: Int = 0,
    val Type: Int = 0,
    val UseInCostCalculation: Boolean = false
)
