/*
 * Immutable address record where every property has a default, so a no-argument instance is
 * possible, and GeoPoint defaults to a GeoPoint() from this package.
 */
package ru.meltavan.customerclient.classes.Customer

/**
 * copy() changes single fields, so copy(Id = 5) keeps all other values.
 */
data class Addresse (
    val ApartmentNumber: String = "",
    val AreaDistrictName: String = "",
    val AreaName: String = "",
    val CityName: String = "",
    val CoordinatesOnly: Boolean = false,
    val CountryName: String = "",
    val EntranceNumber: Int = 0,
    val GeoPoint: GeoPoint = GeoPoint(),
    val HouseNumber: String = "",
    val Id: Int = 0,
    val LocalityName: String = "",
    val ObjectName: String = "",
    val PostalCode: String = "",
    val Precision: Int = 0,
    val StreetName: String = "")
