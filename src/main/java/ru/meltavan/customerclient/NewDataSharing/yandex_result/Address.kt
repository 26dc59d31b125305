/*
 * Holds a formatted address string, its country code and its list of Component parts.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Address(
    var Components: List<Component>,
    var country_code: String,
    var formatted: String
)
