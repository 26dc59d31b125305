package ru.meltavan.customerclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import stubserver.TaxiServerStub;

/** Base of the app's tests: the server stand-in on loopback, the app pointed at it, the main screen as Android starts it. */
public abstract class AppTest {
    protected TaxiServerStub stub;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // only loopback is reached here: with no active network the map asks no outside server for tiles
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        stub = TaxiServerStub.start(0);
        Prefs.setValue("SERVER_URL", stub.getUrl());
        // the app's statics outlive one test in the same sandbox
        App.isAuth = false;
        Collections.me().setLoginInfo(null);
        _OrderRegistrator.me().getOrder().getRoute().getPoints().clear();
        Collections.me().getActiveOrders().getAllOrders().clear();
        Collections.me().getActiveOrders().getAllBourse().clear();
        BaseActivity.isNeedToCashToDriver = false;
        Collections.me().getPaymentCards().getAll().clear();
        Collections.me().setGroupSettings(null);
        // App.onCreate ran before the setting pointed at the stand-in: load the group settings again
        ((App) RuntimeEnvironment.getApplication()).restoreSession();
        // setGroupSettings(null) leaves defaults: wait for the settings that name this stand-in
        waitFor("group settings", () -> Collections.me().getGroupSettings().getPrimaryGeocoder().getUrl().startsWith(stub.getUrl()));
    }

    @After
    public void stopServer() {
        try {
            if (controller != null) controller.pause().stop().destroy();
        } finally {
            stub.stop();
        }
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (background work answers through it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in through the registration dialog as a user does: phone, then the code the server sent. */
    protected void signIn(MainActivity activity, String phone) {
        activity.showRegistrationDialog(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_registration_phone)).setText(phone);
        View next = dialog.findViewById(R.id.btn_registration_next);
        next.performClick();
        waitFor("code field", () -> dialog.findViewById(R.id.et_registration_code).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_registration_code)).setText(stub.getActivationCode(phone));
        next.performClick();
        waitFor("sign-in", () -> App.isAuth);
    }

    /** The device's last known location, the location permission granted; returns it. */
    protected static Location placeUserAt(Activity activity, double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    /** Pickup at the railway station, destination at the airport, as the address panel leaves them. */
    protected static void setRoute(MainActivity activity) {
        _OrderRegistrator.me().getOrder().getRoute().setPoint(0, new _Point(_Point.Type.NOMINATIM, "Вокзал", "Россия",
                "Самара", "Комсомольская площадь", "1", "", 53.1869, 50.1238));
        _OrderRegistrator.me().getOrder().getRoute().setPoint(1, new _Point(_Point.Type.NOMINATIM, "Аэропорт", "Россия",
                "Самара", "", "", "Аэропорт Курумоч", 53.5049, 50.1643));
        activity.updateRoutePoints();
    }
}
