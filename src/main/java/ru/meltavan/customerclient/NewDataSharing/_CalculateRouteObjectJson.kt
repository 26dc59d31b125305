/*
 * Pairs an order time with its route points, both defaulting to empty.
 */
package ru.meltavan.customerclient.NewDataSharing

data class _CalculateRouteObjectJson(var orderTime: String="",
                                     var routePoints: List<RoutePoint> = ArrayList())
{
}
