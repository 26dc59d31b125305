/*
 * Stores one latitude/longitude point of a route, each 0.0 by default; toString prints both
 * fields.
 */
package ru.meltavan.customerclient.classes.GeoLocation.road

import androidx.annotation.Keep

@Keep
data class RoutePoint(
    val latitude:Double = 0.toDouble(),
    val longitude:Double = 0.toDouble()
) {

    override fun toString(): String {
        return "RoutePoint(latitude=$latitude, longitude=$longitude)"
    }
}
