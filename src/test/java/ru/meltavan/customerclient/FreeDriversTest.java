package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.helpers.FreeDriverInforrmationHelper;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/** Free drivers around the pickup on the map (Prefs SHOW_DRIVERS_ON_MAP), none while an order is active. */
@RunWith(RobolectricTestRunner.class)
public class FreeDriversTest extends OrderFlowTest {

    /** Positions of the map's markers but those of the order's route points (a car may stand at one). */
    private static List<String> cars(MainActivity activity) {
        List<String> cars = new ArrayList<>();
        for (Overlay overlay : ((MapView) activity.findViewById(R.id.map_view)).getOverlays()) {
            if (overlay instanceof Marker) cars.add(at(((Marker) overlay).getPosition().getLatitude(), ((Marker) overlay).getPosition().getLongitude()));
        }
        _OrderRegistrator.me().getOrder().getRoute().getPoints().forEach(p -> cars.remove(at(p.getLatLong().Latitude, p.getLatLong().Longitude)));
        java.util.Collections.sort(cars);
        return cars;
    }

    private static String at(double lat, double lon) {
        return lat + "," + lon;
    }

    private static List<String> freeDrivers() {
        List<String> drivers = new ArrayList<>();
        for (_Driver driver : FreeDriverInforrmationHelper.Instance.getDriversList()) {
            assertEquals("free", driver.getStatus());
            drivers.add(at(driver.getGeo().toLatLong().Latitude, driver.getGeo().toLatLong().Longitude));
        }
        java.util.Collections.sort(drivers);
        return drivers;
    }

    /** Signed in, cars on the map switched on, the pickup at the station. */
    private MainActivity pickupAtStationWithCarsShown(String phone) {
        Prefs.setValue("SHOW_DRIVERS_ON_MAP", true);
        MainActivity a = signedIn(phone);
        _OrderRegistrator.me().getOrder().getRoute().setPoint(0, station());
        a.updateRoutePoints();
        return a;
    }

    @Test
    public void driversAroundPickupShownExceptWhileAnOrderIsActive() {
        MainActivity a = pickupAtStationWithCarsShown("+79270000401");
        waitFor("cars around the pickup", () -> !freeDrivers().isEmpty() && cars(a).equals(freeDrivers()));

        int id = placeOrder(a, station(), airport());
        assertTrue(cars(a).isEmpty());
        // even when a query is due (the last one 15 s ago or more), none is made while the order is active
        MainActivity.lastDriversQuery = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor("no query in flight", () -> !FreeDriverInforrmationHelper.isIsRunningTimer());
        assertTrue(cars(a).isEmpty());
        assertTrue(FreeDriverInforrmationHelper.Instance.getDriversList().isEmpty());

        // the order ends: the cars come back
        stub.setOrderStatus(id, "cancelled");
        waitFor("cars after the order", () -> !freeDrivers().isEmpty() && cars(a).equals(freeDrivers()));

        // switched off in the menu: the map is cleared
        a.onMainMenuItemClick(R.id.menu_show_drivers);
        assertFalse(Prefs.getBool("SHOW_DRIVERS_ON_MAP"));
        assertTrue(cars(a).isEmpty());
    }

    @Test
    public void nearestCarLineGoesWhenNoFreeCarIsAround() {
        MainActivity a = pickupAtStationWithCarsShown("+79270000402");
        View line = a.findViewById(R.id.ll_road_info);
        waitFor("time to the nearest car", () -> line.getVisibility() == View.VISIBLE);

        // the user is found in another town: no free car around
        placeUserAt(a, 55.7558, 37.6173);
        MainActivity.lastDriversQuery = 0;
        a.findViewById(R.id.fab_find_me).performClick();
        waitFor("no line", () -> line.getVisibility() == View.GONE);
    }
}
