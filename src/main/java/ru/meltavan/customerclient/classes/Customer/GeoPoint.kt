package ru.meltavan.customerclient.classes.Customer

/**
 * Описывает геоточку
 *
 * @property Latitude     Широта
 * @property Longitude    Долгота
 */

data class GeoPoint(
    val Latitude: Double = 0.0,
    val Longitude: Double = 0.0
)
