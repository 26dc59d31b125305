/*
 * Describes a route as ordered points plus total distance and duration, both zero by default;
 * toString prints these two totals.
 */
package ru.meltavan.customerclient.classes.GeoLocation.road

import androidx.annotation.Keep

@Keep
data class Road(
    var routePoints:List<RoutePoint> = listOf(),
    var totalDistance:Int = 0,
    var totalDuration:Int = 0
) {
    override fun toString(): String {
        return "Расстояние: "+ totalDistance+" Время: "+ totalDuration
    }
}
