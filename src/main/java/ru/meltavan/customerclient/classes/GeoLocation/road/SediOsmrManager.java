package ru.meltavan.customerclient.classes.GeoLocation.road;

import android.content.Context;
import android.text.TextUtils;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.common.LatLong;

/**
 * Маршруты: старое API — OSRM-сервис (адрес из настроек группы, иначе сервер группы), новое API — сервер группы.
 * Какое из них использовать, решает вызывающий по isUseNewApi(); при ошибке одного переключается на другое.
 */
public class SediOsmrManager {

    private final OSRMRoadManager mRoadManager;
    private volatile boolean mUseNewApi;

    public SediOsmrManager(Context context) {
        mRoadManager = new OSRMRoadManager(context, context.getPackageName());
    }

    public boolean isUseNewApi() {
        return mUseNewApi;
    }

    public void setUseNewApi(boolean useNewApi) {
        mUseNewApi = useNewApi;
    }

    /** Маршрут через OSRM (блокирующий): длина в км, время в секундах. */
    public org.osmdroid.bonuspack.routing.Road getRoad(ArrayList<GeoPoint> points) {
        String url = Collections.me().getGroupSettings().getGeocoderUrl(_GroupParams.Type.OSRM);
        mRoadManager.setService(TextUtils.isEmpty(url) ? Server.GetGroupChannel(false) + "/route/v1/driving/" : url);
        return mRoadManager.getRoad(points);
    }

    /** Маршрут через сервер (блокирующий): расстояние в км, время в минутах. */
    public Road getRoadNew(ArrayList<LatLong> points) throws Exception {
        return ServerManager.GetInstance().getRoad(points);
    }
}
