/*
 * Tests entering a route and routing it on the main screen against the stub. This covers the
 * address panel's search, saved addresses and saved routes, a Google suggestion resolved to
 * coordinates, and geocoder addresses in odd forms. It also covers the Russian address parser,
 * find-me with the map pin, and the drawn road with its shown distance, time and server prices.
 * One test has OSRM and the server's route fail in turn and checks the fallback between them.
 * Helpers open the panel, pick the first search result, and lay views out at a fixed size so lists
 * create their rows. Other helpers read markers and the road from the map overlays, and check the
 * shown km against the polyline's summed length.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.classes.AddressParserRUS;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.GeoLocation.Nominatium.NominatimGeocoder;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.db.DBHistoryRoute;
import ru.meltavan.customerclient.db.DbHistoryPoint;
import ru.meltavan.customerclient.fragments.input_address_panel.InputAddressPanelFragment;

/** Setting the route, the route and its cost, and find me. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTest {

    // ---------- the address panel ----------

    @Test
    public void addressPanelSearchThenSavedAddressesAndRoutes() {
        // Saved points and routes live in Realm and persist between tests, so both tables are
        // emptied to make the saved lists hold only this test's picks.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.where(DbHistoryPoint.class).findAll().deleteAllFromRealm();
            realm.where(DBHistoryRoute.class).findAll().deleteAllFromRealm();
        });
        MainActivity activity = startMain();
        signIn(activity, "+79273334455"); // saved addresses answer a tap only when signed in
        _Point from = pick(activity, R.id.tv_address_from, "вокзал");
        // A pickup alone gives one marker; the destination adds a second one, in route order.
        assertMarkersAt(activity, from);
        _Point to = pick(activity, R.id.tv_address_to, "аэропорт");
        assertMarkersAt(activity, from, to);
        // The road is drawn asynchronously, and the route is saved only after both points are set.
        waitFor("road", () -> road(activity) != null);

        // both picks are saved addresses, the route a saved route
        View panel = openPanel(activity, R.id.tv_address_to);
        RecyclerView saved = laidOut(panel.findViewById(R.id.rv_history_addresses));
        // Saved addresses are listed in the order they were picked.
        assertEquals(Arrays.asList(from.getDesc(), to.getDesc()), rowTexts(saved));
        ListView routes = panel.findViewById(R.id.lv_history_routes);
        // One pair of points gives exactly one saved route.
        assertEquals(1, routes.getCount());
        String route = ((TextView) laidOut(routes).getChildAt(0).findViewById(R.id.tvName)).getText().toString();
        assertTrue(route.contains(from.getDesc()) && route.contains(to.getDesc()));

        // a saved address can be deleted
        saved.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        // Deleting the second row leaves only the station, and the list is laid out again so the
        // removed row is gone.
        assertEquals(Arrays.asList(from.getDesc()), rowTexts(laidOut(saved)));
        // a saved address goes to this panel's point: the destination becomes the station
        saved.getChildAt(0).findViewById(R.id.tv_address).performClick();
        idle();
        assertNull(panel(activity));
        // The panel was opened from the destination field, so the saved station replaces the
        // destination and both points now carry the same description.
        assertEquals(Arrays.asList(from.getDesc(), from.getDesc()), descs());
        assertEquals(from.toString(), text(activity, R.id.tv_address_to));

        // the saved route gives both points back
        panel = openPanel(activity, R.id.tv_address_from);
        routes = panel.findViewById(R.id.lv_history_routes);
        // Tapping the saved route restores both of its points, closes the panel and shows both
        // markers again.
        routes.performItemClick(laidOut(routes).getChildAt(0), 0, 0);
        idle();
        assertNull(panel(activity));
        assertEquals(Arrays.asList(from.getDesc(), to.getDesc()), descs());
        assertEquals(to.toString(), text(activity, R.id.tv_address_to));
        assertMarkersAt(activity, from, to);
    }

    @Test
    public void googleGeocoderSuggestionResolvesToAddressAndCoordinates() {
        stub.googleGeocoder = true;
        ((App) RuntimeEnvironment.getApplication()).restoreSession();
        // restoreSession reloads the group settings with the stub's Google flag; the wait keeps
        // the panel from opening with the previous geocoder.
        waitFor("Google geocoder", () -> Collections.me().getGroupSettings().getPrimaryGeocoder().getType() == _GroupParams.Type.Google);
        MainActivity activity = startMain();
        View panel = openPanel(activity, R.id.tv_address_from);
        ((EditText) panel.findViewById(R.id.et_search_address)).setText("куйбышева");
        RecyclerView results = panel.findViewById(R.id.rv_search_results);
        waitFor("suggestions", () -> results.getVisibility() == View.VISIBLE
                && results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        // a suggestion shows the place's name, then its address without the country
        View row = laidOut(results).getChildAt(0);
        assertEquals("Площадь Революции", ((TextView) row.findViewById(R.id.tv_search_first)).getText().toString());
        // The second line is the address without its country, which the full description below
        // still includes.
        assertEquals("улица Куйбышева 95, Самара", ((TextView) row.findViewById(R.id.tv_search_second)).getText().toString());
        row.performClick();
        waitFor("panel closed", () -> panel(activity) == null);
        // the tap asked the place's details: the full address and its coordinates
        _Point point = _OrderRegistrator.me().getOrder().getRoute().getPoints().get(0);
        assertEquals(_Point.Type.GOOGLE, point.getType());
        assertEquals("Площадь Революции, улица Куйбышева 95, Самара, Россия", point.getDesc());
        // The coordinates come from the place details requested on tap, checked to 1e-6 degrees.
        assertEquals(53.1905, point.getLatLong().Latitude, 1e-6);
        assertEquals(50.0964, point.getLatLong().Longitude, 1e-6);
        assertEquals(point.toString(), text(activity, R.id.tv_address_from));
    }

    /** A geocoder address set without its closing slash still searches; the text null leaves it as it was. */
    @Test
    public void geocoderAddressSetWithoutSlashOrAsNullStillSearches() {
        _GroupParams.Geocoder nominatim = Collections.me().getGroupSettings().getPrimaryGeocoder();
        // The stub address is set without a trailing slash, and then as the literal text null;
        // pick() asserting a result both times is the whole check.
        nominatim.setUrl(stub.getUrl());
        MainActivity activity = startMain();
        pick(activity, R.id.tv_address_from, "вокзал");
        nominatim.setUrl("null");
        pick(activity, R.id.tv_address_to, "аэропорт");
    }

    /** A typed address: one comma after the city the geocoder knows; the house number is the last word. */
    @Test
    public void typedAddressSplitsIntoCityStreetAndHouse() throws Exception {
        // Expected output has a space inserted after the comma.
        assertEquals("Самара, стадион Самара Арена",
                new AddressParserRUS(new NominatimGeocoder(), "Самара,стадион Самара Арена").parse());
        AddressParserRUS parser = new AddressParserRUS();
        // parseString returns the street without the house number, and getHouseNumber then gives
        // the number the same call split off, so it must be called after parsing.
        assertEquals("22-го Партсъезда", parser.parseString("Самара, 22-го Партсъезда 2", null));
        assertEquals("2", parser.getHouseNumber());
    }

    // ---------- find me, then the pin at the map centre ----------

    @Test
    public void findMeThenPinSetsPickupAtMyLocation() {
        MainActivity activity = startMain();
        MapView map = activity.findViewById(R.id.map_view);
        Location here = placeUserAt(activity, 53.2215, 50.1705);

        activity.findViewById(R.id.fab_find_me).performClick();
        idle();
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(here.getLatitude(), map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(here.getLongitude(), map.getMapCenter().getLongitude(), 1e-4);

        activity.findViewById(R.id.map_pin).performClick();
        RecyclerView tariffs = activity.findViewById(R.id.rv_tarrifs);
        waitFor("tariffs", () -> tariffs.getAdapter() != null);
        // The pin tap sets the pickup at the map centre, which find-me moved to the user's
        // location.
        _Point pickup = _OrderRegistrator.me().getOrder().getRoute().getPoints().get(0);
        assertEquals(here.getLatitude(), pickup.getLatLong().Latitude, 1e-4);
        assertEquals(here.getLongitude(), pickup.getLatLong().Longitude, 1e-4);
        assertEquals(pickup.toString(), text(activity, R.id.tv_address_from));
        assertMarkersAt(activity, pickup);
        // without a destination the tariffs come without prices
        laidOut(tariffs);
        assertTrue(tariffs.getChildCount() > 0);
        for (int i = 0; i < tariffs.getChildCount(); i++) {
            // Tariffs for a pickup without a destination are listed with their price views gone.
            assertEquals(View.GONE, tariffs.getChildAt(i).findViewById(R.id.tv_tarrif_item_price).getVisibility());
        }
    }

    // ---------- route and cost ----------

    @Test
    public void roadDistanceAndServerPricesFollowTheRoute() {
        MainActivity activity = startMain();
        setRoute(activity); // station → airport, through OSRM (the old API, the default)
        // A null previous list accepts the first priced list that arrives.
        List<NewTarrif> far = awaitNewTariffs(activity, null);
        double farKm = shownKm(activity);
        // The shown distance has one decimal, so rounding moves it by at most 0.05 km.
        assertRoadLength(activity, farKm, 0.05);
        assertTrue(minutes(activity) > 0);
        assertTariffRows(activity, far, farKm);

        // a nearer destination: a shorter road, and the rows show the prices the server gave for it
        _OrderRegistrator.me().getOrder().getRoute().setPoint(1, point("Площадь Революции", 53.1905, 50.0964));
        activity.updateRoutePoints();
        // Passing the old list makes the wait hold until a different list object, priced for the
        // new road, arrives.
        List<NewTarrif> near = awaitNewTariffs(activity, far);
        double nearKm = shownKm(activity);
        assertRoadLength(activity, nearKm, 0.05);
        assertTrue(nearKm < farKm);
        assertTariffRows(activity, near, nearKm);
    }

    @Test
    public void routeFailureSwitchesBetweenServerAndOsrm() {
        MainActivity activity = startMain();
        _GroupParams.Geocoder osrm = Collections.me().getGroupSettings().getSecondaryGeocoders().get(0);
        assertEquals(_GroupParams.Type.OSRM, osrm.getType());
        String osrmUrl = osrm.getUrl();
        // A path under the stub that answers with failure, so OSRM routing fails.
        osrm.setUrl(stub.getUrl() + "/down/");
        _Order.Route route = _OrderRegistrator.me().getOrder().getRoute();
        route.setPoint(0, point("Вокзал", 53.1869, 50.1238));
        activity.updateRoutePoints();
        RecyclerView tariffs = activity.findViewById(R.id.rv_tarrifs);
        // With only a pickup, tariffs come without prices and no road is requested.
        waitFor("tariffs without prices", () -> tariffs.getAdapter() != null);

        // OSRM fails: no road, the user is asked to retry, and the retry goes to the server's route
        route.setPoint(1, point("Аэропорт", 53.5049, 50.1643));
        activity.updateRoutePoints();
        String retry = activity.getString(R.string.error_calculate_order_cost_repeat);
        waitFor("retry prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && retry.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(road(activity));
        // With no road, the distance and time panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_road_info).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the retry, the road and the prices both come from the server's route.
        waitFor("server road and prices", () -> road(activity) != null
                && MenuOptionsFragment.getInstance().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER);
        double serverKm = shownKm(activity);
        assertRoadLength(activity, serverKm, 0.5); // the server gives whole km

        // now the server's route fails (OSRM is back): the road goes, and the next one comes from OSRM
        osrm.setUrl(osrmUrl);
        // The server route fails from here on, and OSRM answers again.
        Prefs.setValue("SERVER_URL", stub.getUrl() + "/down");
        route.setPoint(1, point("Площадь Революции", 53.1905, 50.0964));
        activity.updateRoutePoints();
        // The failed server route removes the previous road and hides its info.
        waitFor("road removed", () -> road(activity) == null
                && activity.findViewById(R.id.ll_road_info).getVisibility() == View.GONE);
        route.setPoint(1, point("Аэропорт", 53.5049, 50.1643));
        activity.updateRoutePoints();
        // Moving the destination again sends routing back to OSRM.
        waitFor("OSRM road", () -> road(activity) != null
                && activity.findViewById(R.id.ll_road_info).getVisibility() == View.VISIBLE);
        // the road comes from OSRM: the distance shown is its length, not whole km
        assertRoadLength(activity, shownKm(activity), 0.05);
    }

    // ---------- helpers ----------

    private static _Point point(String name, double lat, double lon) {
        return new _Point(_Point.Type.NOMINATIM, name, "Россия", "Самара", "", "", name, lat, lon);
    }

    private static Fragment panel(MainActivity activity) {
        // The address panel lives in this container; null means it is closed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_input_address);
    }

    private static View openPanel(MainActivity activity, int addressView) {
        activity.findViewById(addressView).performClick();
        idle();
        Fragment panel = panel(activity);
        // Tapping an address field must put the address input panel in the container.
        assertTrue(panel instanceof InputAddressPanelFragment);
        return panel.getView();
    }

    /** The user taps an address line, types a search and taps the first result: the point and its address line. */
    private static _Point pick(MainActivity activity, int addressView, String query) {
        View panel = openPanel(activity, addressView);
        ((EditText) panel.findViewById(R.id.et_search_address)).setText(query);
        RecyclerView results = panel.findViewById(R.id.rv_search_results);
        waitFor("search results", () -> results.getVisibility() == View.VISIBLE
                && results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        // The first result is tapped, and the pick finishes asynchronously, closing the panel.
        laidOut(results).getChildAt(0).performClick();
        waitFor("panel closed", () -> panel(activity) == null); // the pick goes through AddressDetailTask
        // The pickup field writes route point 0; any other field is taken to write point 1.
        _Point point = _OrderRegistrator.me().getOrder().getRoute().getPoints().get(addressView == R.id.tv_address_from ? 0 : 1);
        // Queries are given in lower case, so the point's description is lowercased before the
        // match.
        assertTrue(point.getDesc().toLowerCase().contains(query));
        assertEquals(point.toString(), text(activity, addressView));
        return point;
    }

    private static <T extends View> T laidOut(T view) {
        // Exact 1000 by 1500 specs make lists create and place their child rows, which is needed
        // before getChildAt can return anything.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1500);
        return view;
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Reads only rows laid out as children; rows outside the 1500 px height are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText().toString());
        }
        return texts;
    }

    private static List<String> descs() {
        List<String> descs = new ArrayList<>();
        // Descriptions of the order's route points, in route order.
        for (_Point p : _OrderRegistrator.me().getOrder().getRoute().getPoints()) descs.add(p.getDesc());
        return descs;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertMarkersAt(MainActivity activity, _Point... points) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : ((MapView) activity.findViewById(R.id.map_view)).getOverlays()) {
            if (o instanceof Marker) markers.add((Marker) o);
        }
        // Markers are taken in overlay order, and the count must equal the points given, so an
        // extra or missing marker fails.
        assertEquals(points.length, markers.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i].getLatLong().Latitude, markers.get(i).getPosition().getLatitude(), 1e-6);
            assertEquals(points[i].getLatLong().Longitude, markers.get(i).getPosition().getLongitude(), 1e-6);
        }
    }

    private static Polyline road(MainActivity activity) {
        // Returns the first polyline overlay, taken as the road, or null when no road is drawn.
        for (Overlay o : ((MapView) activity.findViewById(R.id.map_view)).getOverlays()) {
            if (o instanceof Polyline) return (Polyline) o;
        }
        return null;
    }

    /** The distance shown is the drawn road's length (up to rounding and the earth models' 0.1 %). */
    private static void assertRoadLength(MainActivity activity, double shownKm, double rounding) {
        List<GeoPoint> points = road(activity).getPoints();
        double m = 0;
        // Sums the segment lengths in metres between consecutive polyline points.
        for (int i = 1; i < points.size(); i++) m += points.get(i - 1).distanceTo(points.get(i));
        // The tolerance is the display rounding plus 0.2 % of the length: for a 35.5 km road with
        // 0.05 rounding, 0.05 + 0.071 = 0.121 km.
        assertEquals(m / 1000, shownKm, rounding + m / 1000 * 0.002);
    }

    /** "35,5 км" → 35.5 */
    private static double shownKm(MainActivity activity) {
        // Keeps only digits, comma and dot, then turns the comma into a decimal point.
        return Double.parseDouble(text(activity, R.id.tv_road_distance).replaceAll("[^0-9,.]", "").replace(',', '.'));
    }

    private static long minutes(MainActivity activity) {
        // Drops every non-digit, so a time text like 12 min gives 12.
        return Long.parseLong(text(activity, R.id.tv_road_time).replaceAll("\\D", ""));
    }

    /** Waits for priced tariffs other than the previous ones, after the road is drawn. */
    private static List<NewTarrif> awaitNewTariffs(MainActivity activity, List<NewTarrif> previous) {
        MenuOptionsFragment menu = MenuOptionsFragment.getInstance();
        // Waits for the road, the adapter, price-showing mode and a list different by reference
        // from the previous one; all four are needed before rows can be compared.
        waitFor("priced tariffs", () -> road(activity) != null && ((RecyclerView) activity.findViewById(R.id.rv_tarrifs)).getAdapter() != null
                && menu.tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER && menu.getLastTarrifs() != previous);
        return menu.getLastTarrifs();
    }

    /** One row a tariff, with its price; the server priced the distance shown. */
    private static void assertTariffRows(MainActivity activity, List<NewTarrif> tariffs, double km) {
        RecyclerView rows = laidOut((RecyclerView) activity.findViewById(R.id.rv_tarrifs));
        assertEquals(tariffs.size(), rows.getChildCount());
        for (int i = 0; i < tariffs.size(); i++) {
            TextView price = rows.getChildAt(i).findViewById(R.id.tv_tarrif_item_price);
            assertEquals(View.VISIBLE, price.getVisibility());
            // Prices are formatted with at most two decimals and no trailing zeros, so 350.0 is
            // expected as 350 at the start of the text.
            assertTrue(price.getText().toString().startsWith(new DecimalFormat("0.##").format(tariffs.get(i).getCost())));
            // The server's distance must match the shown km within 0.051, just above the 0.05
            // display rounding.
            assertEquals(km, tariffs.get(i).getCalculatedDistance(), 0.051);
        }
    }
}
