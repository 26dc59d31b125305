/*
 * Pairs a LocalityName string with one Thoroughfare object in a mutable data class.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Locality(
    var LocalityName: String,
    var Thoroughfare: Thoroughfare
)
