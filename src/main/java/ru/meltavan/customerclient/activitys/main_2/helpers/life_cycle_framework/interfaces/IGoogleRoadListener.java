/*
 * Callback for clearing drivers and adding a map Polyline as a road.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

import com.google.android.gms.maps.model.Polyline;

public interface IGoogleRoadListener {

    void clearDrivers();

    void addRoad(Polyline item);
}
