/*
 * Handles the result of building an order route as an osmdroid Road. A usable road is converted to
 * lat/long points and handled on the main thread. It is added to the map, used to recalculate the
 * order cost into MainActivity.calculateObject unless withoutUpdateTarriffs is set, shown with its
 * length and duration, and centred in view. A null or invalid road goes to onFailure. That path
 * sets sediOsmrManager's new-API flag, may ask the user to rebuild, and clears the stored road,
 * the drawn road and the road info.
 */
package ru.meltavan.customerclient.activitys.main_2;

import org.osmdroid.bonuspack.routing.Road;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.AdressesStore;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;

class OsrmRouteFeedback implements IActionFeedback<Road> {
    final MainActivity activity;
    final boolean withoutUpdateTarriffs;

    OsrmRouteFeedback(MainActivity activity, boolean withoutUpdateTarriffs) {
        this.activity = activity;
        this.withoutUpdateTarriffs = withoutUpdateTarriffs;
    }

    @Override
    public void onResponse(Road road) {
        if (road == null) {
            onFailure(new Exception("OSRMRoad is null"));
        } else if (road.mStatus == Road.STATUS_INVALID) {
            onFailure(new Exception("OSRMRoad Status Invalid"));
        } else {
            AsyncAction.runInMainThread(() -> {
                // An exception in any step is only printed, and the steps after it are skipped.
                // For example, if addRoad throws, no cost or display update happens.
                try {
                    activity.addRoad(CommonUtilsKt.convertOSRMRoadToLatLongs(road));
                    if (!withoutUpdateTarriffs) {
                        // The result is stored in a static field, so it is shared beyond this
                        // callback. Duration is converted from seconds to minutes before being
                        // passed.
                        MainActivity.calculateObject = _OrderRegistrator.me().calculateCostNew(activity, CommonUtilsKt.convertOSRMRoadToLatLongs(road),
                                road.mDuration / 60d,
                                road.mLength, activity);
                    }
                    activity.displayRoadInfo(CommonUtilsKt.convertOSRMRoadToLatLongs(road), null, null, road.mLength, road.mDuration / 60d);
                    activity.centredPolyline(CommonUtilsKt.convertOSRMRoadToLatLongs(road));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Sets the flag to true, whereas SediRouteFeedback.onFailure sets it to false.
        activity.sediOsmrManager.setUseNewApi(true);
        AsyncAction.runInMainThread(() -> {
            // The prompt appears only when tariffs were to be updated, the tariff view hides
            // prices, and the order route has more than one point. The clearing below runs whether
            // or not the prompt appears.
            if (!withoutUpdateTarriffs && MenuOptionsFragment.getInstance().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.HIDE_PRICE && _OrderRegistrator.me().getOrder().getRoute().getPoints().size() > 1) {
                // The yes/no answer arrives later, and yes triggers OsrmRebuildRouteListener.
                MessageBox.show(MainActivity.MainActivityInstance,
                        activity.getString(R.string.error_calculate_order_cost_repeat),
                        "",
                        new OsrmRebuildRouteListener(this),
                        true,
                        new int[] { R.string.yes , R.string.no } );
            }
            AdressesStore.getInstance().setRoad(null);
            activity.deleteRoad();
            activity.displayRoadInfo(null, null, null, 0d, 0d);
        });
    }
}
