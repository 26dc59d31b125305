// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.OSRMRoadManager: osmbonuspack is
// published only on JitPack, not on the Maven registry this build uses. Asks an OSRM-style route
// service (API v1, GeoJSON geometry) through OkHttp.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OSRMRoadManager extends RoadManager {
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String mUserAgent;
    private String mServiceUrl = "http://router.project-osrm.org/route/v1/driving/";

    public OSRMRoadManager(Context context, String userAgent) {
        mUserAgent = userAgent;
    }

    /** The route service URL, to which "lon,lat;lon,lat..." is appended. */
    public void setService(String serviceUrl) {
        mServiceUrl = serviceUrl;
    }

    /**
     * Blocking. A failed request gives the straight-line road with STATUS_TECHNICAL_ISSUE, an
     * answer with no route gives it with STATUS_INVALID.
     */
    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        StringBuilder url = new StringBuilder(mServiceUrl);
        for (int i = 0; i < waypoints.size(); i++) {
            if (i > 0) url.append(';');
            GeoPoint p = waypoints.get(i);
            url.append(String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude()));
        }
        url.append("?overview=full&geometries=geojson");

        Request request = new Request.Builder().url(url.toString()).header("User-Agent", mUserAgent).build();
        try (Response response = sClient.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            JSONArray routes = json.optJSONArray("routes");
            if (!"Ok".equals(json.optString("code")) || routes == null || routes.length() == 0) {
                return new Road(waypoints);
            }
            JSONObject route = routes.getJSONObject(0);
            Road road = new Road();
            road.mLength = route.getDouble("distance") / 1000.0;
            road.mDuration = route.getDouble("duration");
            JSONArray coordinates = route.getJSONObject("geometry").getJSONArray("coordinates");
            for (int i = 0; i < coordinates.length(); i++) {
                JSONArray lonLat = coordinates.getJSONArray(i);
                road.mRouteHigh.add(new GeoPoint(lonLat.getDouble(1), lonLat.getDouble(0)));
            }
            road.mStatus = Road.STATUS_OK;
            return road;
        } catch (Exception e) {
            Road road = new Road(waypoints);
            road.mStatus = Road.STATUS_TECHNICAL_ISSUE;
            return road;
        }
    }
}
