/*
 * Mutable data holder nesting a point, two metadata objects and bounds beside text.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class GeoObject(
    var Point: Point,
    var boundedBy: BoundedBy,
    var description: String,
    var metaDataProperty: MetaDataProperty,
    var name: String
)
