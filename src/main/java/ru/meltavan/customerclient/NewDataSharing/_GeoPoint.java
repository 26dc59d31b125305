/*
 * A latitude and longitude pair with no setters. Gson fills Lat and Lon by field name from the
 * server's JSON, and toLatLong passes the same values to LatLong-based code.
 */
package ru.meltavan.customerclient.NewDataSharing;

import ru.meltavan.customerclient.common.LatLong;

/**
 * Coordinates as the server sends them: {"Lat": .., "Lon": ..}.
 */
public class _GeoPoint {
    private double Lat;
    private double Lon;

    public _GeoPoint(double lat, double lon) {
        Lat = lat;
        Lon = lon;
    }

    public double getLat() {
        return Lat;
    }

    public double getLon() {
        return Lon;
    }

    public LatLong toLatLong() {
        return new LatLong(Lat, Lon);
    }
}
