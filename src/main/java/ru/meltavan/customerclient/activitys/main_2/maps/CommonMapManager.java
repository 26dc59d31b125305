/*
 * Routes map commands from the rest of the app to the map fragment that matches the selected
 * service type, through one shared instance. Each command reads mServiceType and forwards the call
 * to the OSRM or the Google fragment singleton. Along the way it converts between the app's
 * LatLong and the Google LatLng, since the two fragments take different coordinate types. The
 * service type must be set with setServiceType before commands reach any map. While it is null or
 * YANDEX the forwarding branches are skipped and getMapCenter returns null. setServiceType also
 * saves the choice under the DEFAULT_MAP preference.
 */
package ru.meltavan.customerclient.activitys.main_2.maps;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.overlay.Polyline;

import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.fragments.GoogleMapFragment;
import ru.meltavan.customerclient.activitys.main_2.fragments.OSRMMapFragment;
import ru.meltavan.customerclient.activitys.main_2.interfaces.IMapController;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Every command tests both branches, but only one can match, so at most one fragment receives each
 * call.
 */
public class CommonMapManager implements IMapController{

    /**
     * Returns null until setServiceType has been called at least once.
     */
    public ServiceType getServiceType() {
        return mServiceType;
    }

    private OSRMMapFragment mOSRMMapFragment;
    private GoogleMapFragment mGoogleMapFragment;
    private Context mContext;

    public enum ServiceType{
        YANDEX,
        GOOGLE,
        OSRM
    }

    /**
     * Eagerly created when the class loads, and the private constructor below keeps it the only
     * instance.
     */
    private static final CommonMapManager ourInstance = new CommonMapManager();
    private ServiceType mServiceType;

    public static CommonMapManager getInstance() {
        return ourInstance;
    }

    private CommonMapManager() {



    }

    public void setContext(Context context){
        mContext = context;
    }

    /**
     * The Google branch builds a LatLng from the Latitude and Longitude fields, while the OSRM
     * fragment takes the LatLong unchanged.
     */
    @Override
    public void moveTo(LatLong pos) {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().moveTo(pos);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().moveTo(new LatLng(pos.Latitude, pos.Longitude));
    }

    /**
     * Both maps get the same fixed zoom level of 17, so callers cannot pick a zoom here.
     */
    @Override
    public void zoomTo(@Nonnull LatLng pos) {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().zoomTo(new LatLong(pos.latitude, pos.longitude),17);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().zoomTo(pos, 17);
    }

    /**
     * The Google fragment is handed MainActivity.MainActivityInstance as its second argument.
     */
    public void zoomToBoundingBox(BoundingBox boundingBox, Context context) {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().zoomToBoundingBox(boundingBox);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().zoomToBoundingBox(boundingBox, MainActivity.MainActivityInstance);
    }

    public void clearMap()
    {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().clearMap();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().clearMap();
    }

    /**
     * For example, with GOOGLE selected and iconId 5, the position becomes a LatLng and is passed
     * to addPoint with icon 5.
     */
    public void addPoint(LatLong position, int iconId)
    {
        // Zero and negative icon ids are dropped before reaching either map.
        if (iconId <= 0 ) return;
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().addPointOnMap(new LatLng(position.Latitude, position.Longitude), null, iconId);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().addPoint(new LatLng(position.Latitude, position.Longitude), iconId);
    }

    public void deletePoint(_Point point)
    {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().deletePoint(point);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().deletePoint(point);
    }

    public void removeMapTouchListener()
    {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().removeMapTouchListener();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().removeMapTouchListener();
    }

    /**
     * Google reads the current camera target directly from its map, while OSRM asks its fragment.
     * Callers must handle null when neither type is selected.
     */
    public LatLng getMapCenter()
    {
        if (mServiceType == ServiceType.OSRM)
            return OSRMMapFragment.getInstance().getMapCenter();
        if (mServiceType == ServiceType.GOOGLE)
            return GoogleMapFragment.getInstance().getMap().getCameraPosition().target;
        return null;
    }

    public void drawRoad(ArrayList<LatLong> points)
    {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().addRoad(points);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().addRoad(points);
    }

    /**
     * The Google check comes first here, unlike most commands, but only one branch can match, so
     * the order has no effect.
     */
    public void addDriver(_Driver driver) {
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().addDriver(driver);
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().addDriver(driver);
    }

    /**
     * Logs at level 1 before dispatching, even when no fragment matches the current type.
     */
    public void clearFreeDrivers() {
        LogUtil.log(1, "Map clearDrivers()");
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().clearDrivers();
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().clearDrivers();
    }



    /**
     * Removes the road by calling addRoad with null instead of a point list, using the same entry
     * point as drawRoad.
     */
    public void deleteRoad() {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().addRoad(null);
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().addRoad(null);
    }

    public void clearPoints() {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().clearPoints();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().clearPoints();
    }


    public void removePolyLine(Polyline polyline) {

    }

    /**
     * Zooms one step in, with the step size left to each fragment.
     */
    public void mapZoomIn() {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().mapZoomIn();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().mapZoomIn();
    }

    public void mapZoomOut() {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().mapZoomOut();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().mapZoomOut();
    }

    /**
     * Forwards a refresh request to the active fragment only.
     */
    public void updateMap() {
        if (mServiceType == ServiceType.OSRM)
            OSRMMapFragment.getInstance().updateMap();
        if (mServiceType == ServiceType.GOOGLE)
            GoogleMapFragment.getInstance().updateMap();
    }

    /**
     * The field is assigned before the switch. A null type therefore sets the field and then
     * throws NullPointerException in the switch, leaving no preference written. For example, OSRM
     * stores the string "OSRM" under DEFAULT_MAP.
     */
    public void setServiceType(ServiceType type){
        mServiceType = type;
        switch (type){
            case YANDEX:
                Prefs.setValue("DEFAULT_MAP", "Yandex");
                break;
            case GOOGLE:
                Prefs.setValue("DEFAULT_MAP", "Google");
                break;
            case OSRM:
                Prefs.setValue("DEFAULT_MAP", "OSRM");
                break;
        }
    }
}
