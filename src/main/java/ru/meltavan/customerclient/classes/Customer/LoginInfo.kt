/*
 * Holds one account's login profile as a flat mutable record: identity and naming fields, role
 * flags, a nested balance, owner and server settings, address and phone lists, and a photo object.
 */
package ru.meltavan.customerclient.classes.Customer

import ru.meltavan.customerclient.data.Photo

/**
 * Every property has a default, so the class can be built with no arguments and filled field by
 * field. Gender stays null until set. customerPhoto's JVM field is transient, so serializers that
 * honor that modifier skip it, yet data-class equals, hashCode and copy still include it.
 */
data class LoginInfo (
    var AccountID: Int = 0,
    var Addresses: MutableList<Addresse> = mutableListOf(),
    var Affiliate: Boolean = false,
    var AllowAuction: Boolean = false,
    var AllowCalc: Boolean = false,
    var AllowCustomerCost: Boolean = false,
    var AnonymousOrder: Boolean = false,
    var Balance: Balance = Balance(),
    var Birthday: String = "",
    var Culture: String = "",
    var Currency: String = "",
    var Gender: Boolean? = null,
    var ID: Int = 0,
    var IsAdmin: Boolean = false,
    var IsAnonymous: Boolean = false,
    var IsCustomer: Boolean = false,
    var IsDriver: Boolean = false,
    var IsEmployee: Boolean = false,
    var IsFarmer: Boolean = false,
    var IsGeoController: Boolean = false,
    var IsGeoObject: Boolean = false,
    var IsManager: Boolean = false,
    var IsSiteAdmin: Boolean = false,
    var IsVip: Boolean = false,
    var IsWebDispatcher: Boolean = false,
    var Login: String = "",
    var Mobile: Int = 0,
    var Name: String = "",
    var Nick: String = "",
    var Owner: Owner = Owner(),
    var Patronymic: String = "",
    var Phones: MutableList<Phone> = mutableListOf(),
    var Photo: Boolean = false,
    var Promocode: Int = 0,
    var RegistrationDate: String = "",
    var SecondName: String = "",
    var ServerSettings: ServerSettings = ServerSettings(),
    @Transient var customerPhoto: Photo = Photo(),
    var UserKey: String = ""
    )
