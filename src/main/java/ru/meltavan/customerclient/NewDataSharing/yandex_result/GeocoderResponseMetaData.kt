/*
 * Holds a BoundedByX plus found and results kept as String, so numeric use needs conversion.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class GeocoderResponseMetaData(
    var boundedBy: BoundedByX,
    var found: String,
    var request: String,
    var results: String
)
