package ru.meltavan.customerclient.common;

import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.util.GeoPoint;

/**
 * Географическая точка приложения (градусы), независимая от карты.
 */
public class LatLong {

    public double Latitude;
    public double Longitude;

    public LatLong(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    /** For Google maps. */
    public LatLng toLatLng() {
        return new LatLng(Latitude, Longitude);
    }

    /** For osmdroid. */
    public GeoPoint toGeopoint() {
        return new GeoPoint(Latitude, Longitude);
    }
}
