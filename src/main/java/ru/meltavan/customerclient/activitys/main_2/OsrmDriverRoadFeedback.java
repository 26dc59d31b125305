/*
 * Callback for a route from the driver's car, delivered as an osmdroid Road. A null road or one
 * with STATUS_INVALID is handled by onFailure. Otherwise the route points, the driver labels, the
 * length and the duration go to MainActivity.displayRoadInfo on the main thread. On failure the
 * new-API flag of sediOsmrManager is turned on and the road info is cleared with nulls and zeros.
 */
package ru.meltavan.customerclient.activitys.main_2;

import org.osmdroid.bonuspack.routing.Road;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.LogUtil;

class OsrmDriverRoadFeedback implements IActionFeedback<Road> {
    final MainActivity activity;

    OsrmDriverRoadFeedback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Road road) {
        if (road == null) {
            onFailure(new Exception("OSRMRoad is null"));
        } else if (road.mStatus == Road.STATUS_INVALID) {
            onFailure(new Exception("OSRMRoad Status Invalid"));
        } else {
            AsyncAction.runInMainThread(() -> {
                activity.displayRoadInfo(
                        CommonUtilsKt.convertOSRMRoadToLatLongs(road),
                        activity.getResources().getString(R.string.distance_to_driver),
                        activity.getResources().getString(R.string.time_to_driver),
                        road.mLength,
                        road.mDuration / 60d);
            });
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Unlike DriverRoadFeedback.onFailure, no retry is made here; only the flag is set and the
        // display cleared.
        activity.sediOsmrManager.setUseNewApi(true);
        AsyncAction.runInMainThread(() -> {
            activity.displayRoadInfo(null, null, null, 0d, 0d);
            LogUtil.log(e);
        });
    }
}
