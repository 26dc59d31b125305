/*
 * Holds one owner record as plain data: flags, rates, contact strings, nested payment-parameter
 * and type objects, and phone lists. Every property has a default, so an Owner can be built with
 * no arguments. Only AccountID, AllowDirectRegistrationViaWeb and dispacherPhones can be
 * reassigned after construction.
 */
package ru.meltavan.customerclient.classes.Customer

/**
 * As a data class, equals and hashCode cover every constructor property, including the mutable
 * lists. Adding to PhoneNumbers, Phones or dispacherPhones therefore changes the hashCode of an
 * Owner already stored in a hash set or map. copy() is shallow, so a copy shares these lists with
 * the original.
 */
data class Owner(
    var AccountID: Int = 0,
    var AllowDirectRegistrationViaWeb: Boolean = false,
    val AllowDonation: Boolean = false,
    val AllowDriverTips: Boolean = false,
    val AllowDriversQueryForWeb: Boolean = false,
    val AndroidApp: String = "",
    val CashlessOrder: Boolean = false,
    val Currency: String = "",
    val CustomerChargePaymentParameters: CustomerChargePaymentParameters = CustomerChargePaymentParameters(),
    val CustomerDistributorChargePaymentParameters: CustomerDistributorChargePaymentParameters = CustomerDistributorChargePaymentParameters(),
    val DefaultCommission: Double = 0.0,
    val Desc: String = "",
    val DriverManagerPhone: String = "",
    val Email: String = "",
    val EmployeeRegistrationByEmail: Boolean = false,
    val GroupRating: Double = 0.0,
    val GroupRatingWithoutCredit: Double = 0.0,
    val ID: Int = 0,
    val IOSApp: String = "",
    val ManualDriverRegistrationApproval: Boolean = false,
    val Name: String = "",
    val PhoneNumbers: MutableList<PhoneNumber> = mutableListOf(),
    val Phones: MutableList<String> = mutableListOf(),
    val ReferalDistributorChargePercent: Double = 0.0,
    val RegisterCustomerByEmail: Boolean = false,
    val StartPayment: Double = 0.0,
    val TakePartInAffiliateProgram: Boolean = false,
    val Type: Type = Type(),
    val Url: String = "",
    val UseRatingForDirectRegistration: Boolean = false,

    var dispacherPhones : MutableList<String> = mutableListOf()
)
