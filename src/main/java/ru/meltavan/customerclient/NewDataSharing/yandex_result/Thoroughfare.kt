package ru.meltavan.customerclient.NewDataSharing.yandex_result

/**
 * The street part of a Yandex geocoder address.
 */
data class Thoroughfare(
    var ThoroughfareName: String
)
