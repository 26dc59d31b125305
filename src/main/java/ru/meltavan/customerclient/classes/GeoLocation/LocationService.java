/*
 * Holds no state and finds the user's position without waiting for a fix. getLocation asks the
 * GPS, network and passive providers for their last known fix and keeps the newest by timestamp.
 * When no provider gives a fix, it returns the fixed default point.
 */
package ru.meltavan.customerclient.classes.GeoLocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.LatLong;

/**
 * Местоположение пользователя: последняя известная точка LocationManager (GPS, сеть, пассивный),
 * без неё (или без разрешения) — центр города по умолчанию.
 */
public class LocationService {

    private static final LocationService mInstance = new LocationService();

    private LocationService() {}

    public static LocationService me() {
        return mInstance;
    }

    /** Центр города по умолчанию (Самара, площадь Революции). */
    public static LatLong getDefaulLocation() {
        return new LatLong(53.1905, 50.0964);
    }

    public LatLong getLocation() {
        LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Ties in time keep the earlier provider, because the comparison is strict: GPS wins over
        // network at equal timestamps.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            // Without permission getLastKnownLocation throws SecurityException, and for an unknown
            // provider IllegalArgumentException; either one only skips that provider.
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // нет разрешения или провайдера
            }
        }
        // For example, with a GPS fix from 10 s ago and a network fix from 2 s ago, the network
        // coordinates are returned.
        return best == null ? getDefaulLocation() : new LatLong(best.getLatitude(), best.getLongitude());
    }
}
