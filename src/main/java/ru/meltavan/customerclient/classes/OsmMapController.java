package ru.meltavan.customerclient.classes;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import ru.meltavan.customerclient.common.LatLong;

/**
 * Обёртка над osmdroid MapView: перемещение камеры и слои карты (маршрут, машины водителей).
 */
public class OsmMapController {

    private final Context mContext;
    private final MapView mMapView;

    public OsmMapController(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
    }

    public void zoomTo(LatLong latLong, int zoom) {
        IMapController controller = mMapView.getController();
        controller.setZoom(zoom);
        controller.setCenter(latLong.toGeopoint());
    }

    /**
     * Плавно переводит центр карты в точку, масштаб не меняется.
     */
    public void moveTo(LatLong latLong) {
        mMapView.getController().animateTo(latLong.toGeopoint());
    }

    public void clearAllOverlays() {
        mMapView.getOverlays().clear();
        mMapView.invalidate();
    }

    public void addOverlay(Overlay overlay) {
        mMapView.getOverlays().add(overlay);
        mMapView.invalidate();
    }

    /**
     * Слой с меньшим индексом рисуется под остальными (маршрут кладётся под маркеры).
     */
    public void addOverlay(int index, Overlay overlay) {
        mMapView.getOverlays().add(index, overlay);
        mMapView.invalidate();
    }

    /**
     * Маркер машины по центру точки, повёрнутый на азимут (в градусах).
     */
    public void addDriverWithDegree(LatLong position, int iconRes, float azimuth, String title) {
        Marker marker = new Marker(mMapView);
        marker.setPosition(position.toGeopoint());
        marker.setIcon(ContextCompat.getDrawable(mContext, iconRes));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        marker.setRotation(azimuth);
        marker.setTitle(title);
        addOverlay(marker);
    }

    public void zoomToBoundingBox(BoundingBox boundingBox) {
        mMapView.zoomToBoundingBox(boundingBox, true);
    }
}
