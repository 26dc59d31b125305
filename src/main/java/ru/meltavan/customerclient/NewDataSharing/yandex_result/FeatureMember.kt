/*
 * Wraps one GeoObject; it is a mutable, non-null field.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class FeatureMember(
    var GeoObject: GeoObject
)
