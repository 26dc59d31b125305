/*
 * Wraps one Country value, with no other field beside it.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class AddressDetails(
    var Country: Country
)
