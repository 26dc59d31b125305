/*
 * Shows an osmdroid map in a fragment and rebuilds everything drawn on it from three in-memory
 * sources: point markers, drivers and an optional route polyline. The fragment is a lazily created
 * singleton, and its events listener is held in a static field, so setEventsListener must be
 * called before onCreateView for the panel wiring and the mapReady call to happen. onCreate sets
 * tile download and cache settings, and onCreateView then creates the map controller. Most
 * mutators change a list and call updateMap, which clears the map and adds every overlay again.
 * addDriver and clearPoints do not redraw, so the caller must follow them with updateMap.
 */
package ru.meltavan.customerclient.activitys.main_2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.GeoLocation.LocationService;
import ru.meltavan.customerclient.classes.OsmMapController;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.widget.ShowActiveOrdersWidget;

public class OSRMMapFragment extends Fragment {

    public ImageView map_pin;
    private static OSRMMapFragment instance;
    private MapView mapView;
    private OsmMapController mMapController;
    private Polyline mMapRouteOverlay;
    /**
     * Markers to draw on the map; updateMap turns each entry into a fresh osmdroid Marker.
     */
    private List<MyMarker> mMyMarkers = new ArrayList<>();
    private static MainActivity.EventsListener mCallBackListener;
    private List<_Driver> mDrivers = new ArrayList<>();

    /**
     * Returns the same fragment on every call, creating it on the first one.
     */
    public static OSRMMapFragment getInstance(){
        if (instance == null )
            instance = new OSRMMapFragment();

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView inflates the MapView, so the map is created with these tile
        // settings already in place.
        configMapTiles(MainActivity.MainActivityInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_map_panel_osm, container, false);

        map_pin = view.findViewById(R.id.map_pin);
        mapView = view.findViewById(R.id.map_view);

        // Hands the inflated panel views to the shared MenuOptionsFragment singleton, which owns
        // their behaviour.
        MenuOptionsFragment.getInstance().initPanelElements(
                view.findViewById(R.id.fab_loyalty),
                view.findViewById(R.id.fab_find_me),
                view.findViewById(R.id.fab_share),
                view.findViewById(R.id.tv_show_orders),
                new ShowActiveOrdersWidget(view,map_pin.getContext())
        );

        MenuOptionsFragment.getInstance().initViewRoad(
                view.findViewById(R.id.ll_road_info),
                view.findViewById(R.id.tv_road_distance),
                view.findViewById(R.id.tv_road_time)
        );

        MenuOptionsFragment.getInstance().initMenu(view.findViewById(R.id.ibtn_menu));

        MenuOptionsFragment.getInstance().initListeners(mCallBackListener);

        // moveTo, zoomTo, zoomToBoundingBox and addRoad use this controller without a null check,
        // so they need onCreateView to have run first.
        mMapController = new OsmMapController(getContext(),mapView);

        mapView.setMultiTouchControls(true);


        // mapReady and the initial zoom to the current location at level 17 run only when a
        // listener was set beforehand.
        if (mapView != null && mCallBackListener != null) {
            mCallBackListener.mapReady();

            LatLong currentLocation = LocationService.me().getLocation();

            mMapController.zoomTo(currentLocation, 17);
        }

        return view;
    }

    private void configMapTiles(Context context){
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue("ru.meltavan.customer.povolzhje");
        OpenStreetMapTileProviderConstants.setUserAgentValue("ru.meltavan.customer.povolzhje");
        // This base path is replaced below whenever a cache directory is available.
        org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(Environment.getDataDirectory());

        IConfigurationProvider iConfigurationProvider = org.osmdroid.config.Configuration.getInstance();

        int availableProcessors = Runtime.getRuntime().availableProcessors();

        // Lowers the download thread count only on one to three processors; for example, two
        // processors give two threads, and four or more keep the library default.
        if (availableProcessors > 0 && availableProcessors < 4){
            iConfigurationProvider.setTileDownloadThreads((short) availableProcessors);
        }


        if (context != null && context.getCacheDir() != null){
            // The tiles end up in the osmdroid folder under the app cache directory, in its tile
            // subfolder.
            iConfigurationProvider.setOsmdroidBasePath(new File(context.getCacheDir().getAbsolutePath(), "osmdroid"));
            iConfigurationProvider.setOsmdroidTileCache(new File(iConfigurationProvider.getOsmdroidBasePath().getAbsolutePath(),"tile"));
        }

    }

    /**
     * Resolves the icon resource through MainActivity.MainActivityInstance, so that activity must
     * be set.
     */
    private void addPointMarker(MyMarker myMarker) {
        Marker marker = new Marker(mapView);
        marker.setIcon(MainActivity.MainActivityInstance.getResources().getDrawable(myMarker.getIcon()));

        marker.setPosition(new GeoPoint(myMarker.getLatLng().latitude, myMarker.getLatLng().longitude));
        mapView.getOverlays().add(marker);
    }


    public void moveTo(LatLong latLng) {
        mMapController.moveTo(latLng);
    }

    public void zoomTo(@Nonnull LatLong latLng, int scale){
        mMapController.zoomTo(latLng,scale);
    }

    public void removeMapTouchListener() {
        mapView.setOnTouchListener(null);
    }

    /**
     * Converts the osmdroid map centre into a Google Maps LatLng for callers.
     */
    public LatLng getMapCenter() {
        return new LatLng(mapView.getMapCenter().getLatitude(),mapView.getMapCenter().getLongitude());
    }

    /**
     * Empties all three overlay sources, then redraws, which leaves the map blank.
     */
    public void clearMap() {
        mDrivers.clear();
        mMyMarkers.clear();
        mMapRouteOverlay = null;
        updateMap();
    }

    /**
     * Clears all overlays, then adds the route first, then the markers, then the drivers. Later
     * overlays draw on top, so the route stays beneath the markers and cars. Each driver gets the
     * car icon rotated by its azimuth.
     */
    public void updateMap() {
        if(mMapController != null){


            mMapController.clearAllOverlays();

            if (mMapRouteOverlay != null){
                mMapController.addOverlay(mMapRouteOverlay);
            }

            for (int i=0;i < mMyMarkers.size();i++){
                addPointMarker(mMyMarkers.get(i));
            }

            for (int i=0; i<mDrivers.size();i++){
                mMapController.addDriverWithDegree(mDrivers.get(i).getGeo().toLatLong(),
                        R.drawable.ic_car,  mDrivers.get(i).getAzimuth(),null);

            }
        }
    }

    public void deletePoint(_Point point) {
        for(int i = 0; i < mMyMarkers.size(); i++) {
            // Matches on exact coordinate equality and removes only the first match. The map is
            // redrawn even when nothing matched.
            if (mMyMarkers.get(i).mLatLng.equals(point.getLatLong().toLatLng())) {
                mMyMarkers.remove(mMyMarkers.get(i));
                break;
            }
        }
        updateMap();
    }

    public void zoomToBoundingBox(BoundingBox latLngBounds) {
       // Grows the box around its centre before zooming, so edge points are not at the screen
       // border; a box 0.10 degrees tall becomes 0.13.
       mMapController.zoomToBoundingBox(latLngBounds.increaseByScale(1.3f));
    }

    public void setEventsListener(MainActivity.EventsListener eventsListener) {
        mCallBackListener = eventsListener;
    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        if(mapView == null){
            return;
        }
        mapView.setOnTouchListener(onTouchListener);
    }

    /**
     * Duplicate positions are allowed; each call appends a new marker and redraws.
     */
    public void addPointOnMap(LatLng latLng, String name, int iconId) {
        MyMarker myMarker = new MyMarker(iconId,latLng);
        mMyMarkers.add(myMarker);
        updateMap();
    }

    public void addRoad(ArrayList<LatLong> path) {
        Road road;
       if (path == null){
           road = new Road(new ArrayList<GeoPoint>());
       } else {
           road = new Road(CommonUtilsKt.convertLatLongsToGeoPoints(path));
       }

        // A null or empty path removes the current route instead of drawing one.
        if (path == null || path.size() == 0){
            mMapRouteOverlay = null;
            updateMap();
            return;
        }
        mMapRouteOverlay = RoadManager.buildRoadOverlay(road, MainActivity.Instance);
        mMapRouteOverlay.setWidth(8f);
        mMapRouteOverlay.setColor(ContextCompat.getColor(MainActivity.Instance, R.color.primaryColor));
        // Added at index 0 so it sits under other overlays; the following updateMap clears it and
        // adds it again first.
        mMapController.addOverlay(0,mMapRouteOverlay);

        updateMap();
    }

    public void clearPoints() {
        // Does not redraw; call updateMap to show the change.
        mMyMarkers.clear();
    }

    public void mapZoomIn() {
        mapView.getController().zoomIn();
    }

    public void mapZoomOut() {
        mapView.getController().zoomOut();
    }

    public void addDriver(_Driver driver) {
        // Does not redraw, so several drivers can be added before a single updateMap.
        mDrivers.add(driver);
    }

    public void clearDrivers() {
        // Redraws only when there were drivers to remove.
        if (!mDrivers.isEmpty()) {
            mDrivers.clear();
            updateMap();
        }
    }

    /**
     * Holds a drawable resource id and a position; it is converted into a real Marker on each
     * redraw.
     */
    private final class MyMarker{
        private int icon;
        private LatLng mLatLng;

        public MyMarker(int icon,LatLng mLatLng){
            this.icon = icon;
            this.mLatLng = mLatLng;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public LatLng getLatLng() {
            return mLatLng;
        }

        public void setLatLng(LatLng mLatLng) {
            this.mLatLng = mLatLng;
        }
    }
}
