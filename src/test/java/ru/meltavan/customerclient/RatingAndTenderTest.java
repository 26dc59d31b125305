/*
 * Tests the web pages the app opens around an order: the driver rating page after a finished ride,
 * and the tender page of an order's auction. Each test signs in, places orders and moves them on
 * the stub by setting order and auction statuses. It then takes the intent the app started with
 * started() and builds that activity itself. The loaded pages are compared with addresses built by
 * page(), and screens are closed by reporting finish.html to the web view client. Notifications
 * are read from the shadow NotificationManager: under the order id for the rating page, and under
 * id 1 for auction status.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.driver_rating.WebDriverRatingWithDonationsActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.tender_activity.WebActivityTenderOrders;
import ru.meltavan.customerclient.classes.Bourse._Auction;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/** The driver rating page after a ride, the tender page of an auction and its status notifications. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndTenderTest extends OrderFlowTest {

    /** The page address as the app builds it for this user: server, page, keys, order, language. */
    private String page(String path, String phone, int orderId) {
        // The API key comes from app resources, the user key from the stub customer and the
        // language from Prefs, so the expected address follows whatever locale the app saved.
        return stub.getUrl() + path + "?apikey=" + controller.get().getString(R.string.sediApiKey) + "&userkey="
                + stub.customer(phone).userKey + "&orderid=" + orderId + "&lang=" + Prefs.getString("LOCALE_CODE");
    }

    /**
     * Drains the activity's queue of started intents until one names the screen, and returns null
     * if none does. Intents for other screens, or without a component, are consumed on the way, so
     * a later call will not see them.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }

    @Test
    public void finishedRideOpensRatingPageThatClosesOnFinish() {
        String phone = "+79270000501";
        MainActivity a = signedIn(phone);
        // The manager is read from the activity's context, where the app posts each order's
        // notification.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // an order that ends without a ride asks for no rating
        int cancelled = placeOrder(a, station(), airport());
        stub.setOrderStatus(cancelled, "cancelled");
        // A cancelled order must start no rating screen; the idle after the order disappears lets
        // any screen the app would start reach the queue before the check.
        waitFor("order gone", () -> Collections.me().getActiveOrders().isEmptyOrders());
        idle();
        assertNull(started(a, WebDriverRatingWithDonationsActivity.class));

        int id = placeOrder(a, station(), airport());
        // The order passes through execute first, and the wait makes sure the app saw it, so
        // finished follows an actual ride.
        stub.setOrderStatus(id, "execute");
        waitFor("ride", () -> "execute".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        stub.setOrderStatus(id, "finished");
        // A one-element array lets the lambda keep the matched intent, because started() consumes
        // it and a lambda can only write through an effectively final holder.
        Intent[] rating = new Intent[1];
        waitFor("rating screen", () -> (rating[0] = started(a, WebDriverRatingWithDonationsActivity.class)) != null);

        ActivityController<WebDriverRatingWithDonationsActivity> screen =
                Robolectric.buildActivity(WebDriverRatingWithDonationsActivity.class, rating[0]).setup();
        try {
            WebView web = screen.get().findViewById(R.id.web_view);
            ShadowWebView page = shadowOf(web);
            assertEquals(page("/m/apps/vote/index.html", phone, id), page.getLastLoadedUrl());
            // the page's links open in place; finish.html closes the screen and the order's notification
            String finish = stub.getUrl() + "/m/apps/vote/finish.html";
            // True means the client handled the link itself, and the same web view then shows it
            // as the last loaded URL, so the page's links stay on this screen.
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, finish));
            assertEquals(finish, page.getLastLoadedUrl());
            // The order's notification is posted under the order id and is still there until the
            // page finishes.
            assertNotNull(shadowOf(nm).getNotification(id));
            page.getWebViewClient().onLoadResource(web, finish);
            assertTrue(screen.get().isFinishing());
            // Finishing the page also cancels the notification posted under the order id.
            assertNull(shadowOf(nm).getNotification(id));
        } finally {
            // The screen is torn down even when an assertion fails, so it cannot outlive the test.
            screen.pause().stop().destroy();
        }
        // back on the map the finished ride's pickup is gone
        controller.pause().resume();
        idle();
        // After pause and resume the route's first point is the airport, which was the ride's
        // destination.
        assertEquals(airport().getAddressOrObject(), _OrderRegistrator.me().getOrder().getRoute().getPoints().get(0).getAddressOrObject());
    }

    @Test
    public void tenderPageOfAnAuctionNotifiesItsStatus() {
        String phone = "+79270000502";
        MainActivity a = signedIn(phone);
        int id = placeOrder(a, station(), airport());
        // Placing the order creates an auction, and the tender menu item depends on it.
        waitFor("auction", () -> !Collections.me().getActiveOrders().isEmptyBourse());

        a.findViewById(R.id.ibtn_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.menu_tender_orders).isVisible());
        // Runs the menu item as a tap would, which makes the app queue the tender screen's intent.
        menu.getMenu().performIdentifierAction(R.id.menu_tender_orders, 0);
        Intent tender = started(a, WebActivityTenderOrders.class);
        ActivityController<WebActivityTenderOrders> screen = Robolectric.buildActivity(WebActivityTenderOrders.class, tender).setup();
        try {
            WebView web = screen.get().findViewById(R.id.web_view);
            // The tender page gets the same query parameters as the rating page, with the
            // auction's order id.
            assertEquals(page("/m/apps/tender/index.html", phone, id), shadowOf(web).getLastLoadedUrl());

            // a driver's offer: the auction's new status is notified, the notification leads back to the page
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            stub.setBourseStatus(id, "activewithooffers");
            waitFor("offer notification", () -> {
                _Auction auction = Collections.me().getActiveOrders().getAllBourse().get(0);
                // Auction status is posted under notification id 1, and its text must equal the
                // status name the app holds.
                Notification n = shadowOf(nm).getNotification(1);
                return "activewithooffers".equals(auction.getBourseStatus().getID()) && n != null
                        && auction.getBourseStatus().getName().equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            });
            // The notification's pending intent opens the tender screen again, carrying the order
            // id as a string extra.
            Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
            assertEquals(WebActivityTenderOrders.class.getName(), open.getComponent().getClassName());
            assertEquals(String.valueOf(id), open.getStringExtra("orderId"));

            shadowOf(web).getWebViewClient().onLoadResource(web, stub.getUrl() + "/m/apps/tender/finish.html");
            // As with the rating page, loading finish.html closes the tender screen.
            assertTrue(screen.get().isFinishing());
        } finally {
            screen.pause().stop().destroy();
        }

        // a driver assigned: the auction is over and leaves the menu
        stub.setOrderStatus(id, "inway");
        // Once a driver is on the way the order leaves the auctions, so the menu item must be
        // hidden after the next menu open.
        waitFor("auction over", () -> Collections.me().getActiveOrders().isEmptyBourse());
        a.findViewById(R.id.ibtn_menu).performClick();
        assertTrue(!ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_tender_orders).isVisible());
    }

    @Test
    public void tenderNotifiesEachAuctionsStatusOnce() {
        MainActivity a = signedIn("+79270000503");
        placeOrder(a, station(), airport());
        int second = placeOrder(a, station(), market());
        // Each placed order opens its own auction; the wait makes sure both exist before the menu
        // is used.
        waitFor("auctions", () -> Collections.me().getActiveOrders().getAllBourse().size() == 2);
        a.findViewById(R.id.ibtn_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_tender_orders, 0);
        ActivityController<WebActivityTenderOrders> screen =
                Robolectric.buildActivity(WebActivityTenderOrders.class, started(a, WebActivityTenderOrders.class)).setup();
        try {
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the second auction gets offers; the first keeps its status, so any notification
            // comes from the second.
            stub.setBourseStatus(second, "activewithooffers");
            waitFor("offer notification", () -> shadowOf(nm).getNotification(1) != null && auction(second) != null
                    && "activewithooffers".equals(auction(second).getBourseStatus().getID()));
            // the user dismisses it; the next update brings no new status, so nothing is notified again
            nm.cancelAll();
            _Auction seen = auction(second);
            // A new _Auction object for the same order shows that a later update was applied; its
            // status is unchanged, so the empty notification list proves it was not announced
            // again.
            waitFor("next update", () -> auction(second) != seen);
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
            WebView web = screen.get().findViewById(R.id.web_view);
            // Closes the page through finish.html before the screen is destroyed in the finally
            // block.
            shadowOf(web).getWebViewClient().onLoadResource(web, stub.getUrl() + "/m/apps/tender/finish.html");
        } finally {
            screen.pause().stop().destroy();
        }
    }

    private static _Auction auction(int orderId) {
        // A linear scan by order id that returns null when the order has no auction; the waits
        // check for null before reading the status.
        for (_Auction auction : Collections.me().getActiveOrders().getAllBourse()) if (auction.getID() == orderId) return auction;
        return null;
    }
}
