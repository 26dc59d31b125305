/*
 * Immutable coordinate pair stored as Doubles, with value-based equality and hashing.
 */
package ru.meltavan.customerclient.background_services.data

data class DriverPosition  (val Latitude :Double,val Longitude :Double)
