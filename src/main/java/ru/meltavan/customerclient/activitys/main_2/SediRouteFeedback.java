/*
 * Handles the result of building an order route through the SEDI road service, following the same
 * steps as OsrmRouteFeedback. On the main thread the route is added to the map, the order cost is
 * recalculated unless withoutUpdateTarriffs is set, the road info is shown and the polyline is
 * centred. Unlike the OSRM version there is no null or status check, and totals are passed as the
 * road reports them. On failure the new-API flag is turned off, a rebuild prompt may appear, and
 * the stored road, the drawn road and the road info are cleared.
 */
package ru.meltavan.customerclient.activitys.main_2;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.AdressesStore;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.classes.GeoLocation.road.Road;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;

class SediRouteFeedback implements IActionFeedback<Road> {
    final MainActivity activity;
    final boolean withoutUpdateTarriffs;

    SediRouteFeedback(MainActivity activity, boolean withoutUpdateTarriffs) {
        this.activity = activity;
        this.withoutUpdateTarriffs = withoutUpdateTarriffs;
    }

    @Override
    public void onResponse(Road road) {
        // The road is logged on the calling thread, before the work is posted to the main thread.
        LogUtil.log(1, "RoadInfo: " + road.toString());
            AsyncAction.runInMainThread(() -> {
                // An exception in any step is only printed, and the steps after it are skipped.
                try {
                    activity.addRoad(CommonUtilsKt.convertSEDIRoadToLatLongs(road));
                    if (!withoutUpdateTarriffs) {
                        // getTotalDuration and getTotalDistance are passed unconverted, unlike the
                        // OSRM path, which divides duration by 60.
                        MainActivity.calculateObject = _OrderRegistrator.me().calculateCostNew(activity, CommonUtilsKt.convertSEDIRoadToLatLongs(road),
                                road.getTotalDuration(),
                                road.getTotalDistance(), activity);
                    }
                    activity.displayRoadInfo(CommonUtilsKt.convertSEDIRoadToLatLongs(road), null, null, road.getTotalDistance(), road.getTotalDuration());
                    activity.centredPolyline(CommonUtilsKt.convertSEDIRoadToLatLongs(road));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
    }

    @Override
    public void onFailure(Exception e) {
        // Sets the flag to false, whereas OsrmRouteFeedback.onFailure sets it to true.
        activity.sediOsmrManager.setUseNewApi(false);
        AsyncAction.runInMainThread(() -> {
            // Same prompt condition as in OsrmRouteFeedback. Yes triggers
            // SediRebuildRouteListener.
            if (!withoutUpdateTarriffs && MenuOptionsFragment.getInstance().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.HIDE_PRICE && _OrderRegistrator.me().getOrder().getRoute().getPoints().size() > 1) {
                MessageBox.show(MainActivity.MainActivityInstance,
                        activity.getString(R.string.error_calculate_order_cost_repeat),
                        "",
                        new SediRebuildRouteListener(this),
                        true,
                        new int[] { R.string.yes , R.string.no } );
            }
            // Cleared whether or not the prompt appears; a later yes rebuilds the route.
            AdressesStore.getInstance().setRoad(null);
            activity.deleteRoad();
            activity.displayRoadInfo(null, null, null, 0d, 0d);
        });
    }
}
