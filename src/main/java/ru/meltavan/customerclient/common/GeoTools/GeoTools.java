/*
 * Computes the great-circle distance between two LatLong points given in degrees, using the
 * haversine formula on a sphere of mean Earth radius, and returns whole metres.
 */
package ru.meltavan.customerclient.common.GeoTools;

import ru.meltavan.customerclient.common.LatLong;

/**
 * Геометрия на сфере Земли.
 */
public class GeoTools {

    private static final double EARTH_RADIUS_M = 6371000d;

    /**
     * Great-circle (haversine) distance in whole metres.
     */
    public static int getDistance(LatLong a, LatLong b) {
        double dLat = Math.toRadians(b.Latitude - a.Latitude);
        double dLon = Math.toRadians(b.Longitude - a.Longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.Latitude)) * Math.cos(Math.toRadians(b.Latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The result is rounded and then cast, so points one degree of latitude apart give 6371000
        // × π / 180 ≈ 111195 m.
        return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
    }
}
