/*
 * Wraps one GeocoderResponseMetaData value, adding one level of nesting around it.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class MetaDataPropertyX(
    var GeocoderResponseMetaData: GeocoderResponseMetaData
)
