/*
 * Hosts a Google MapView inside a fragment, hands the surrounding panel views to
 * MenuOptionsFragment, and keeps its own lists of point markers, driver markers and one road
 * polyline. Callers change those lists through the add, delete and clear methods, and most of them
 * then call updateMap, which wipes the map and re-adds everything from the lists. The map, the
 * events listener and the touch flag are static and shared. The map is null until getMapAsync
 * delivers it, and the null-guarded methods do nothing before then.
 */
package ru.meltavan.customerclient.activitys.main_2.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.GeoLocation.LocationService;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.widget.ShowActiveOrdersWidget;

public class GoogleMapFragment extends Fragment {

    /**
     * Read in onCreateView and in the map-ready callback without a null check, so
     * setEventsListener must run before the view is created.
     */
    private static MainActivity.EventsListener mCallBackListener;
    /**
     * Set only in the getMapAsync callback. Methods that use it without a guard fail if they are
     * called before the map is ready.
     */
    private static GoogleMap mMap;
    /**
     * Created lazily by getInstance. The public constructor still lets other code make separate
     * instances that share the static fields.
     */
    private static GoogleMapFragment instance;
    /**
     * Only ever set to true here, by a camera move that a user's gesture starts.
     * removeMapTouchListener stops further updates but leaves the flag as it is.
     */
    private static boolean wasTouchedMap;

    /**
     * Scratch holder that addPoint and addDriver replace with a new object on each call, so
     * markers already in the lists are not changed.
     */
    private MarkerOptions mMarkerOptions;
    /**
     * The single road. Null means updateMap draws no polyline.
     */
    private PolylineOptions mPolylineOptions;
    /**
     * Point markers in insertion order. They are the source that updateMap and zoomToBoundingBox
     * read from.
     */
    private List<MarkerOptions> mMarkerPoints = new ArrayList<>();
    /**
     * Driver markers. addDriver fills this list without redrawing.
     */
    private List<MarkerOptions> mMarkerDrivers = new ArrayList<>();

    private MapView mMapView;

    public ImageView map_pin;

    public GoogleMapFragment() {
        // Required empty public constructor
    }

    public static GoogleMapFragment getInstance() {
        if (instance == null) instance = new GoogleMapFragment();
        return instance;
    }

    public void setEventsListener(MainActivity.EventsListener listener) {
        mCallBackListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_map_panel_google, container, false);

        mMapView = view.findViewById(R.id.map_view);
        // MapView needs every fragment lifecycle call forwarded, starting with onCreate and the
        // saved state.
        mMapView.onCreate(savedInstanceState);

        map_pin = view.findViewById(R.id.map_pin);

        MenuOptionsFragment.getInstance()
                .initPanelElements(
                        view.findViewById(R.id.fab_loyalty),
                        view.findViewById(R.id.fab_find_me),
                        view.findViewById(R.id.fab_share),
                        view.findViewById(R.id.tv_show_orders),
                        new ShowActiveOrdersWidget(view, map_pin.getContext())
                );


        MenuOptionsFragment.getInstance().initViewRoad(view.findViewById(R.id.ll_road_info),
                view.findViewById(R.id.tv_road_distance),
                view.findViewById(R.id.tv_road_time));

        MenuOptionsFragment.getInstance().initMenu(
                view.findViewById(R.id.ibtn_menu)
        );

        // Passes the static listener as it stands now, so a listener set later does not reach
        // MenuOptionsFragment.
        MenuOptionsFragment.getInstance().initListeners(mCallBackListener);

        if (mMapView != null) {

            try {
                mMapView.getMapAsync(googleMap -> {
                    mMap = googleMap;
                    // Fires before the camera is positioned below, so the camera is still at its
                    // default place when mapReady runs.
                    mCallBackListener.mapReady();

                    // Registered before the first moveCamera below, which is no gesture and so
                    // does not count as a touch.
                    mMap.setOnCameraMoveStartedListener(reason -> {
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) wasTouchedMap = true;
                    });

                    // The last position is stored as Gson JSON of an osmdroid GeoPoint and
                    // converted to a Google LatLng here.
                    String lastPoint = Prefs.getString("USER_LAST_GEOPOINT");
                    LatLng latLng;

                    if (!TextUtils.isEmpty(lastPoint)) {
                        GeoPoint point = new Gson().fromJson(lastPoint, GeoPoint.class);
                        latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                        LogUtil.log(1, "moveCamera USER_LAST_GEOPOINT");
                    } else {
                        // With no saved position, the camera opens on the LocationService default
                        // at the same zoom 17.
                        latLng = LocationService.getDefaulLocation().toLatLng();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                        LogUtil.log(1, "moveCamera");
                    }
                    // Turns off two-finger rotation gestures for the user.
                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                });
            } catch (Exception ex) {
                LogUtil.log(ex);
            }
            MapsInitializer.initialize(requireContext());
        } else {
            LogUtil.log(1, "onCreateView: mapView is null");
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only onDestroy guards against a missing MapView. The other lifecycle forwards assume
        // onCreateView has run.
        if (mMapView != null)
            mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Redraws from scratch: clears the map, then adds points, drivers and the road. If the map is
     * not ready it returns and keeps the lists, so a later call draws them.
     */
    public void updateMap() {
        if (mMap == null) return;
        mMap.clear();


        for (int i = 0; i < mMarkerPoints.size(); i++) {
            mMap.addMarker(mMarkerPoints.get(i));
        }

        for (int i = 0; i < mMarkerDrivers.size(); i++) {
            mMap.addMarker(mMarkerDrivers.get(i));
        }

        if (mPolylineOptions != null)
            mMap.addPolyline(mPolylineOptions);
    }

    public void moveTo(LatLng latLng) {
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public void zoomTo(LatLng latLng, int zoom) {
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

    }

    /**
     * Empties all three stores. updateMap then clears the map again and adds nothing.
     */
    public void clearMap() {
        mPolylineOptions = null;
        mMarkerDrivers.clear();
        mMarkerPoints.clear();
        if (mMap != null) mMap.clear();
        updateMap();
    }

    /**
     * Requires a ready map. It replaces the gesture listener with one that does nothing, so later
     * gestures no longer set wasTouchedMap.
     */
    public void removeMapTouchListener() {
        // Camera moves no longer mark the map as touched
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
            }
        });
    }

    public void drawRoad(PolylineOptions polylineOptions) {
        mPolylineOptions = polylineOptions;
        updateMap();
    }

    public GoogleMap getMap() {
        return mMap;
    }


    /**
     * Matches by exact LatLng equality and removes only the first match, so of two markers at one
     * spot one stays. With no match it still redraws.
     */
    public void deletePoint(_Point point) {

        for (int i = 0; i < mMarkerPoints.size(); i++) {
            if (mMarkerPoints.get(i).getPosition().equals(point.getLatLong().toLatLng())) {
                mMarkerPoints.remove(mMarkerPoints.get(i));
                break;
            }
        }
        updateMap();
    }


    public void addPoint(LatLng latLng, int resId) {
        mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(latLng);
        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
        mMarkerPoints.add(mMarkerOptions);
        updateMap();
    }

    /**
     * Draws the vector twice onto a bitmap of its intrinsic size, the second copy shifted 40 px
     * right and 20 px down and clipped. For a 100x80 drawable only the top-left 60x60 of the
     * second copy shows. Returns null if the resource is not found.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        if (vectorDrawable == null) {
            return null;
        }
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Drawable shiftedDrawable = ContextCompat.getDrawable(context, vectorResId);
        if (shiftedDrawable == null) {
            return null;
        }
        shiftedDrawable.setBounds(40, 20, shiftedDrawable.getIntrinsicWidth() + 40, shiftedDrawable.getIntrinsicHeight() + 20);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        shiftedDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Does not call updateMap, so new drivers appear only on the next redraw.
     */
    public void addDriver(_Driver driver) {
        mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(
                new LatLng(driver.getGeo().getLat(),
                        driver.getGeo().getLon())
        );
        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));
        // The azimuth is used as a marker rotation in degrees clockwise.
        mMarkerOptions.rotation(driver.getAzimuth());
        mMarkerDrivers.add(mMarkerOptions);
    }




    public void clearDrivers(){
        // Skips the redraw when there is nothing to remove.
        if (mMarkerDrivers.isEmpty()) return;
        mMarkerDrivers.clear();
        updateMap();
    }


    /**
     * Frames the stored point markers only; the boundingBox parameter is not read. With no points,
     * LatLngBounds.Builder.build throws IllegalStateException.
     */
    public void zoomToBoundingBox(BoundingBox boundingBox, Context context) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerOptions marker : mMarkerPoints) {
            builder.include(marker.getPosition());
        }

        LatLngBounds bounds = builder.build();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080x2340 screen gives min 1080 × 0.40 = 432 px.
        int padding = (int) (Math.min(width, height) * 0.40); // offset from edges of the map: 40% of the smaller screen side
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        // Targets the same bounds as the animation, so the camera ends framed on the points.
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
    }



    /**
     * A null or empty list removes the road and redraws.
     */
    public void addRoad(ArrayList<LatLong> geoPoints) {
        if (geoPoints == null || geoPoints.size() == 0) {
            mPolylineOptions = null;
            updateMap();
            return;
        }
        mPolylineOptions = new PolylineOptions();
        // Takes the colour from the static MainActivity.Instance, so that activity must exist.
        mPolylineOptions.color(ContextCompat.getColor(MainActivity.Instance, R.color.primaryColor));
        mPolylineOptions.width(8);

        for (int i = 0; i < geoPoints.size(); i++) {
            mPolylineOptions.add(new LatLng(geoPoints.get(i).Latitude, geoPoints.get(i).Longitude));
        }
        updateMap();
    }



    /**
     * Unlike clearDrivers, this does not redraw, so the old markers stay visible until the next
     * updateMap.
     */
    public void clearPoints() {
        mMarkerPoints.clear();
    }

    /**
     * Moves one zoom level in at once, with no animation. Needs a ready map.
     */
    public void mapZoomIn() {
        mMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    public void mapZoomOut() {
        mMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * True once any user gesture has moved the camera since the map was set up. Nothing in this
     * class resets it.
     */
    public boolean isWasTouchedOnMap(){
        return wasTouchedMap;
    }



}
