/*
 * Holds the country name and code, address line and nested AdministrativeArea.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Country(
    var AddressLine: String,
    var AdministrativeArea: AdministrativeArea,
    var CountryName: String,
    var CountryNameCode: String
)
