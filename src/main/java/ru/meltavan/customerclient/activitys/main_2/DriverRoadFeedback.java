/*
 * Callback for a route from the driver's car to a point, computed by the SEDI road service. On
 * success it logs the road, then on the main thread asks MainActivity to draw the route. The call
 * passes the distance-to-driver and time-to-driver labels and the road's total distance and
 * duration. On failure it turns off sediOsmrManager's new-API flag and calls getInfoToNearestCar
 * again with the same car location and point.
 */
package ru.meltavan.customerclient.activitys.main_2;

import com.google.android.gms.maps.model.LatLng;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.classes.GeoLocation.road.Road;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;

class DriverRoadFeedback implements IActionFeedback<Road> {
    final MainActivity activity;
    final LatLng carLocation;
    final LatLong point;

    DriverRoadFeedback(MainActivity activity, LatLng carLocation, LatLong point) {
        this.activity = activity;
        this.carLocation = carLocation;
        this.point = point;
    }

    @Override
    public void onResponse(Road road) {
        // Logged on the calling thread, before the drawing is posted to the main thread.
        LogUtil.log(1, "RoadInfo: " + road.toString());
        AsyncAction.runInMainThread(() -> {
            activity.displayRoadInfo(
                    CommonUtilsKt.convertSEDIRoadToLatLongs(road),
                    activity.getResources().getString(R.string.distance_to_driver),
                    activity.getResources().getString(R.string.time_to_driver),
                    road.getTotalDistance(),
                    road.getTotalDuration()); // драйвера маршрут
        });
    }

    @Override
    public void onFailure(Exception e) {
        // The flag is changed before the retry, so getInfoToNearestCar sees the new setting.
        activity.sediOsmrManager.setUseNewApi(false);
        activity.getInfoToNearestCar(carLocation, point);
    }
}
