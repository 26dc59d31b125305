// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.Road: osmbonuspack is published only on
// JitPack, not on the Maven registry this build uses. Only the members the app uses.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * A route: its shape, its length in km and its duration in seconds.
 */
public class Road {
    public static final int STATUS_INVALID = -1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_TECHNICAL_ISSUE = 1;

    public int mStatus;
    /** Length in km. */
    public double mLength;
    /** Duration in seconds. */
    public double mDuration;
    /** The route shape. */
    public ArrayList<GeoPoint> mRouteHigh;

    public Road() {
        mStatus = STATUS_INVALID;
        mRouteHigh = new ArrayList<>();
    }

    /**
     * A straight-line road through the waypoints (no routing was done, so it is STATUS_INVALID);
     * its length is the sum of the great-circle distances between them, its duration 0.
     */
    public Road(ArrayList<GeoPoint> waypoints) {
        this();
        mRouteHigh.addAll(waypoints);
        for (int i = 1; i < waypoints.size(); i++) {
            mLength += waypoints.get(i - 1).distanceTo(waypoints.get(i)) / 1000.0;
        }
    }
}
