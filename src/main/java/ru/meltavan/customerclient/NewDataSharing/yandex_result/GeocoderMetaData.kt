/*
 * Carries two address structures plus three String fields; equals, hashCode and copy come
 * generated.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class GeocoderMetaData(
    var Address: Address,
    var AddressDetails: AddressDetails,
    var kind: String,
    var precision: String,
    var text: String
)
