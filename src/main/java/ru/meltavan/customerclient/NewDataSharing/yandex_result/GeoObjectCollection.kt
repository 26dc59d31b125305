/*
 * Groups a list of FeatureMember entries with one MetaDataPropertyX value, all mutable.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class GeoObjectCollection(
    var featureMember: List<FeatureMember>,
    var metaDataProperty: MetaDataPropertyX
)
