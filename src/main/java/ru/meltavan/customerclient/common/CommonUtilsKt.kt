/*
 * Holds small shared helpers: one inserts a comma into display text, one loads a view animation,
 * and the rest copy coordinates between point types. Routes from osmdroid's OSRM Road, this app's
 * Road and a _Point list become LatLong lists, and LatLong lists become osmdroid GeoPoints. Each
 * converter fills a new list in the input's order.
 */
@file:JvmName("CommonUtilsKt")

package ru.meltavan.customerclient.common

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import org.osmdroid.util.GeoPoint

import ru.meltavan.customerclient.NewDataSharing._Point
import ru.meltavan.customerclient.classes.GeoLocation.road.Road
import ru.meltavan.customerclient.common.LINQ.QueryList

/**
 * Only the first space is replaced: "Main st" at position 1 gives "Main, st", any other position
 * returns it as is, and "Home" with no space gives "Home, ".
 */
fun setComma(position: Int, text: String):String {
    return if (text.contains(" "))
        if (position==1)
            text.replaceFirst(" ",", ") else text
    else "$text, "
}

fun getAnimation(context:Context, animationID: Int):Animation = AnimationUtils.loadAnimation(context, animationID)

fun convertOSRMRoadToLatLongs(road: org.osmdroid.bonuspack.routing.Road?): ArrayList<LatLong> {
    val latlongs:ArrayList<LatLong> = arrayListOf()
    // A null road or a null mRouteHigh gives an empty list.
    road?.mRouteHigh?.forEach {
        latlongs.add(LatLong(it.latitude,it.longitude))
    }
    return latlongs
}

fun convertLatLongsToGeoPoints(latLongs: ArrayList<LatLong>): ArrayList<GeoPoint> {
    val geopoints:ArrayList<GeoPoint> = arrayListOf()
    latLongs.forEach {
        geopoints.add(GeoPoint(it.Latitude,it.Longitude))
    }
    return geopoints
}

fun convertSEDIRoadToLatLongs(road: Road): ArrayList<LatLong> {
    val latlongs:ArrayList<LatLong> = arrayListOf()
    road.routePoints.forEach{
        latlongs.add(LatLong(it.latitude, it.longitude))
    }
    return latlongs
}

fun convertPointsToLatLongs(points: QueryList<_Point>): QueryList<LatLong> {
    val latlongs: QueryList<LatLong> = QueryList()
    points.forEach {
        latlongs.add(it.latLong)
    }
    return latlongs
}
