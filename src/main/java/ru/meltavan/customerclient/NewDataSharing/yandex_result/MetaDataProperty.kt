/*
 * Wraps a single GeocoderMetaData value; the property shares its type's exact name.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class MetaDataProperty(
    var GeocoderMetaData: GeocoderMetaData
)
