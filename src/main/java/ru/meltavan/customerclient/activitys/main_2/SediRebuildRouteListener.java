/*
 * Handles OK on the rebuild prompt shown by SediRouteFeedback.onFailure by calling
 * buildRouteRoad(false) on that feedback's MainActivity.
 */
package ru.meltavan.customerclient.activitys.main_2;

import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;

class SediRebuildRouteListener extends UserChoiseListener {
    final SediRouteFeedback feedback;

    SediRebuildRouteListener(SediRouteFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void OnOkClick() {
        feedback.activity.buildRouteRoad(false);
    }
}
