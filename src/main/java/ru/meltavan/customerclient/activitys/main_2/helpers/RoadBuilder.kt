/*
 * Fetches routes through SediOsmrManager and reports them to an IActionFeedback, in two parallel
 * forms: the osmdroid Road type and the app's own Road type. The getRoad functions only fetch,
 * while the buildRouteRoad functions check a fetched road and call either onFailure or onResponse.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import java.util.ArrayList

import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

import ru.meltavan.customerclient.classes.GeoLocation.road.SediOsmrManager
import ru.meltavan.customerclient.classes.GeoLocation.road.Road as _Road
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback
import ru.meltavan.customerclient.common.LatLong
import ru.meltavan.customerclient.common.LogUtil

fun getRoadOldApi(points: ArrayList<LatLong>, sediOsmrManager: SediOsmrManager) : Road?
{
    val geoPoints: ArrayList<GeoPoint> = ArrayList()
    // Converts each LatLong to an osmdroid GeoPoint, keeping their order, since getRoad takes
    // GeoPoints.
    points.forEach { point ->  geoPoints.add(point.toGeopoint())}
    return  sediOsmrManager.getRoad(geoPoints)
}

@Throws(Exception::class)
fun getRoadNewApi(points:ArrayList<LatLong>, sediOsmrManager: SediOsmrManager): _Road? {
    return sediOsmrManager.getRoadNew(points)
}

fun buildRouteRoadNewApi(road: _Road?, iActionFeedback: IActionFeedback<_Road>?)
{
    // A null road or one without route points counts as failure; with a null feedback nothing is
    // reported either way.
    if(road == null || road.routePoints.isEmpty())
    {
        iActionFeedback?.onFailure(Exception("Road status isn't OK or has emply lenght"))
    }
    else
    {
        iActionFeedback?.onResponse(road)
    }
}

fun buildRouteRoadOldApi(road:Road?,iActionFeedback:IActionFeedback<Road>?){
    try {
        // Needs an OK status and a nonzero length; an exception thrown inside either callback is
        // caught and only logged.
        if (road == null || road.mStatus != Road.STATUS_OK || road.mLength == 0.0) {
            iActionFeedback?.onFailure( Exception("Road status isn't OK or has emply lenght"))
        } else {
            iActionFeedback?.onResponse(road)
        }
    } catch (e: Exception) {
        LogUtil.log(e)
    }
}
