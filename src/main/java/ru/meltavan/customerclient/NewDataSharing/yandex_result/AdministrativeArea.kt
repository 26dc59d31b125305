/*
 * Pairs an area name string with the nested Locality value.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class AdministrativeArea(
    var AdministrativeAreaName: String,
    var Locality: Locality
)
