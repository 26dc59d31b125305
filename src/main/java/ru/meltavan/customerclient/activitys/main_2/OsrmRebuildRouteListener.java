/*
 * Handles OK on the rebuild prompt shown by OsrmRouteFeedback.onFailure by calling
 * buildRouteRoad(false) on that feedback's MainActivity.
 */
package ru.meltavan.customerclient.activitys.main_2;

import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;

class OsrmRebuildRouteListener extends UserChoiseListener {
    final OsrmRouteFeedback feedback;

    OsrmRebuildRouteListener(OsrmRouteFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void OnOkClick() {
        feedback.activity.buildRouteRoad(false);
    }
}
