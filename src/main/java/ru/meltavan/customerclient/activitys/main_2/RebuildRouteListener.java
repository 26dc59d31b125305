/*
 * On OK it calls buildRouteRoad(false) directly on the MainActivity it was given, while the Osrm
 * and Sedi listeners reach the activity through their feedback object.
 */
package ru.meltavan.customerclient.activitys.main_2;

import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;

class RebuildRouteListener extends UserChoiseListener {
    final MainActivity activity;

    RebuildRouteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnOkClick() {
        activity.buildRouteRoad(false);
    }
}
