/*
 * Moves the map camera: zoomTo takes a Maps LatLng, and moveTo takes the app's LatLong.
 */
package ru.meltavan.customerclient.activitys.main_2.interfaces;

import com.google.android.gms.maps.model.LatLng;

import ru.meltavan.customerclient.common.LatLong;

public interface IMapController {
    void zoomTo(LatLng latLng);
    void moveTo(LatLong latLong);
}
