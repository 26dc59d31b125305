/*
 * Inflates the Yandex map panel and hands its buttons and road-info views to the shared
 * MenuOptionsFragment, as the osmdroid map fragment does. Like that fragment, it is a lazily
 * created singleton with a static events listener that must be set before onCreateView so the
 * panel listeners are wired.
 */
package ru.meltavan.customerclient.activitys.main_2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.osmdroid.util.GeoPoint;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.widget.ShowActiveOrdersWidget;

public class YandexMapFragment extends Fragment {

    public ImageView map_pin;
    private static YandexMapFragment instance;
    private static MainActivity.EventsListener mCallBackListener;

    /**
     * Returns the same fragment on every call, creating it on the first one.
     */
    public static YandexMapFragment getInstance(){
        if (instance == null )
            instance = new YandexMapFragment();

        return instance;
    }

    public void setEventsListener(MainActivity.EventsListener eventsListener) {
        // Static so the listener survives recreation of the view and is used by the next
        // onCreateView.
        mCallBackListener = eventsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String api_key = "";
        if(Collections.me().getGroupSettings().getGeocoderUrl(_GroupParams.Type.Yandex).isEmpty()) {
            api_key = getResources().getString(R.string.default_yandex_key);
        }
        else{
            api_key =
                    Collections.me().getGroupSettings().getGeocoderKey(_GroupParams.Type.Yandex);
        }

        View view = inflater.inflate(R.layout.main_map_panel_yandex, container, false);
        map_pin = view.findViewById(R.id.map_pin);


        MenuOptionsFragment.getInstance().initPanelElements(
                view.findViewById(R.id.fab_loyalty),
                view.findViewById(R.id.fab_find_me),
                view.findViewById(R.id.fab_share),
                view.findViewById(R.id.tv_show_orders),
                new ShowActiveOrdersWidget(container,map_pin.getContext())
        );

        MenuOptionsFragment.getInstance().initViewRoad(
                view.findViewById(R.id.ll_road_info),
                view.findViewById(R.id.tv_road_distance),
                view.findViewById(R.id.tv_road_time)
        );

        MenuOptionsFragment.getInstance().initMenu(view.findViewById(R.id.ibtn_menu));

        // mCallBackListener is null here unless setEventsListener was called first.
        MenuOptionsFragment.getInstance().initListeners(mCallBackListener);

        // Reads the last stored user location as JSON and parses it into an osmdroid GeoPoint. A
        // missing or malformed value is only logged, so view creation continues.
        try {
            String curr = Prefs.getString("USER_LAST_GEOPOINT");
            GeoPoint geoPoint = new Gson().fromJson(curr,GeoPoint.class);
        }
        catch (Exception e){
            LogUtil.log(e);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateMap() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
