/*
 * Geographic point of a route, with latitude and longitude defaulting to 0.0.
 */
package ru.meltavan.customerclient.NewDataSharing

data class RoutePoint(val latitude: Double=0.0, val longitude: Double=0.0)
{
}
