/*
 * Pairs one order with its route points, keyed by map-marker icon resource ids, and tracks which
 * points have been switched off. initPoints builds the icon-to-point map from the order's route.
 * disablePoint records keys in a private map, and the enabled queries filter the full map against
 * it. Disabled state lives outside the constructor, so equals, hashCode and copy ignore it.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import ru.meltavan.customer.R
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.common.LatLong

data class ActiveOrder (
    val order: _Order,
    val points: HashMap<Int, LatLong>) {
    private var disabledPoints = HashMap<Int, LatLong>()
    fun containsOrder(orderID: Int): Boolean {
        return order.id == orderID
    }
    fun disablePoint(point: Int) {
        if (!disabledPoints.containsKey(point)) {
            // The key must already exist in points, or the !! throws. Disabling an already
            // disabled key does nothing.
            disabledPoints[point] = points[point]!!
        }
    }
    /**
     * Walks the same entries with the same filter as enabledPoints, so while disabled state is
     * unchanged both lists line up index by index.
     */
    fun enabledIcons(): ArrayList<Int> {
        val iconList = ArrayList<Int>()
        for (item in points.entries) {
            if (!disabledPoints.containsKey(item.key)) {
                iconList.add(item.key)
            }
        }
        return iconList
    }
    fun enabledPoints(): ArrayList<LatLong> {
        val pointList = ArrayList<LatLong>()
        for (item in points.entries) {
            if (!disabledPoints.containsKey(item.key)) {
                pointList.add(item.value)
            }
        }
        return pointList
    }
    /**
     * First means first in HashMap iteration order, which need not match route order.
     */
    fun firstEnabledPoint(): LatLong? {
        return enabledPoints().firstOrNull()
    }
    fun firstEnabledIcons(): Int? {
        return enabledIcons().firstOrNull()
    }
    companion object {
        // Maps the first ten route points to their numbered marker icons; further points are skipped.
        fun initPoints(order: _Order): HashMap<Int, LatLong> {
            val points = HashMap<Int, LatLong>()
            order.route.points.forEachIndexed { index, point ->
                when (index) {
                    0 -> { points[R.drawable.ic_map_1] = point.latLong }
                    1 -> { points[R.drawable.ic_map_2] = point.latLong }
                    2 -> { points[R.drawable.ic_map_3] = point.latLong }
                    3 -> { points[R.drawable.ic_map_4] = point.latLong }
                    4 -> { points[R.drawable.ic_map_5] = point.latLong }
                    5 -> { points[R.drawable.ic_map_6] = point.latLong }
                    6 -> { points[R.drawable.ic_map_7] = point.latLong }
                    7 -> { points[R.drawable.ic_map_8] = point.latLong }
                    8 -> { points[R.drawable.ic_map_9] = point.latLong }
                    9 -> { points[R.drawable.ic_map_10] = point.latLong }
                }
            }
            return points
        }
    }
}
