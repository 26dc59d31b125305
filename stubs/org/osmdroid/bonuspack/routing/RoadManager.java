// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.RoadManager: osmbonuspack is published
// only on JitPack, not on the Maven registry this build uses. Only the members the app uses,
// against osmdroid 5.6.5.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

/**
 * A routing service: computes a road through waypoints.
 */
public abstract class RoadManager {

    /** Blocking: call it off the main thread. */
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** A map overlay drawing the road's shape. */
    public static Polyline buildRoadOverlay(Road road, Context context) {
        Polyline overlay = new Polyline(context);
        overlay.setPoints(road.mRouteHigh);
        return overlay;
    }
}
