/*
 * Exercises the active-orders card on the main screen against the test server. Each test signs in
 * under its own phone number, places orders through inherited helpers, then presses the card's
 * buttons and checks both the views and the server's order records. Changes to orders are made on
 * the stub, and the test waits with waitFor until the app's Collections singleton shows them,
 * because the app learns of them through background requests answered on the main looper. Dialogs
 * are found through Robolectric shadows, and lastMessage reads the text of the newest alert.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Bourse.IBourseMonitoringListener;
import ru.meltavan.customerclient.classes.Orders.ActiveOrdersMonitoring;
import ru.meltavan.customerclient.classes.Orders.IOrderMonitoringListener;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.dialogs.AddressesDialog;
import ru.meltavan.customerclient.dialogs.CallToPhoneDialog;
import ru.meltavan.customerclient.dialogs.ShowPhotoPreview;
import stubserver.TaxiServerStub;

/** The bottom sheet of active orders. */
@RunWith(RobolectricTestRunner.class)
public class ActiveOrdersTest extends OrderFlowTest {

    /**
     * Returns null when no alert has been shown yet, so conditions written as
     * expected.equals(lastMessage()) stay false instead of throwing while waitFor polls.
     */
    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void cardShowsOrdersSwitchesBetweenThemAndListsRoutePoints() {
        // Every test in this class uses a different phone, so server customers and their orders do
        // not mix between tests.
        MainActivity a = signedIn("+79270000101");
        int first = placeOrder(a, station(), airport());
        // With one two-point order, the card is visible, the route button is hidden and the next
        // arrow is invisible, because there is nothing to switch to.
        assertEquals(View.VISIBLE, MenuOptionsFragment.getInstance().cl_active_orders.getVisibility());
        assertEquals("#" + first, text(a, R.id.tv_order_id));
        assertEquals(shownStatus(a, first), text(a, R.id.tv_status));
        assertEquals(station().getAddressOrObject(), text(a, R.id.tv_first_address));
        assertEquals(airport().getAddressOrObject(), text(a, R.id.tv_second_adress));
        // Only the start of the price line is checked against the server's cost. Whatever follows
        // the number is not asserted.
        assertTrue(text(a, R.id.tv_price_info).startsWith(String.valueOf(stub.order(first).cost)));
        assertEquals(View.GONE, a.findViewById(R.id.iv_order_detail).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_next_order).getVisibility());

        // The second order has three points, so its card offers the route button that the first
        // order lacks.
        int second = placeOrder(a, station(), market(), airport());
        // the card keeps the order shown; the arrow leads to the new one and back
        assertEquals("#" + first, text(a, R.id.tv_order_id));
        // While the first order is shown nothing comes before it, so the previous arrow is
        // invisible. The next arrow then leads to the second order, after which nothing follows.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_prev_order).getVisibility());
        a.findViewById(R.id.iv_next_order).performClick();
        assertEquals("#" + second, text(a, R.id.tv_order_id));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_next_order).getVisibility());

        // more than two points: the route button lists them all
        a.findViewById(R.id.iv_order_detail).performClick();
        // The route button opens an AddressesDialog whose rows list every point in route order,
        // the middle stop included.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddressesDialog);
        assertEquals(Arrays.asList(station().getAddressOrObject(), market().getAddressOrObject(), airport().getAddressOrObject()),
                rows(dialog.findViewById(R.id.recycler_view), R.id.tv_address));
        dialog.dismiss();

        // Switching back to the two-point order hides the route button again, so its visibility
        // follows the order currently shown.
        a.findViewById(R.id.iv_prev_order).performClick();
        assertEquals("#" + first, text(a, R.id.tv_order_id));
        assertEquals(View.GONE, a.findViewById(R.id.iv_order_detail).getVisibility());

        // the dispatcher leaves the second order only its pickup: its card keeps no destination of the first
        synchronized (stub) {
            while (stub.order(second).points.size() > 1) stub.order(second).points.remove(1);
        }
        // The status change makes the app fetch the trimmed order again. The waitFor holds until
        // the app's copy of that route has only the pickup left.
        stub.setOrderStatus(second, "inway");
        waitFor("pickup only", () -> Collections.me().getActiveOrders().get(second).getRoute().getPoints().size() == 1);
        a.findViewById(R.id.iv_next_order).performClick();
        assertEquals("#" + second, text(a, R.id.tv_order_id));
        // With only a pickup, the second address line shows the pickup's city, not the destination
        // of the first order shown before.
        assertEquals(station().getCityName(), text(a, R.id.tv_second_adress));
    }

    @Test
    public void callDialogOffersDriverAndDispatchersAndPhotoOpensPreview() {
        MainActivity a = signedIn("+79270000102");
        int id = placeOrder(a, station(), airport());
        // Dispatcher phones reach the owner's record only after a server answer, hence the wait
        // before reading them.
        waitFor("dispatcher phones", () -> !Collections.me().getOwner().getDispacherPhones().isEmpty());
        // A copy is taken so that adding the driver's phone below does not change the app's own
        // list.
        List<String> phones = new ArrayList<>(Collections.me().getOwner().getDispacherPhones());

        // no driver yet: only the dispatchers
        a.findViewById(R.id.iv_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CallToPhoneDialog);
        // Before a driver is assigned, the call dialog lists exactly the dispatcher phones, in the
        // owner's order.
        assertEquals(phones, rows(dialog.findViewById(R.id.recycler_view), R.id.tv_contact_phone));
        dialog.dismiss();

        stub.setOrderStatus(id, "inway");
        TaxiServerStub.Driver driver = stub.order(id).driver;
        // Setting "inway" on the stub gives the order a driver. The card's car line, model then
        // plate joined by a space, shows that the app has picked it up.
        waitFor("assigned car on the card", () -> text(a, R.id.tv_car_info).equals(driver.car + " " + driver.number));
        a.findViewById(R.id.iv_call).performClick();
        Dialog withDriver = ShadowDialog.getLatestDialog();
        // The driver's phone is expected as the first row, ahead of the dispatchers.
        phones.add(0, driver.phone);
        assertEquals(phones, rows(withDriver.findViewById(R.id.recycler_view), R.id.tv_contact_phone));
        // Tapping a row's call area must start ACTION_DIAL with a tel: URI for that phone and
        // close the dialog.
        row(withDriver.findViewById(R.id.recycler_view), 0).findViewById(R.id.ll_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + driver.phone, dial.getDataString());
        assertFalse(withDriver.isShowing());

        ImageView photo = a.findViewById(R.id.iv_driver_photo);
        // The driver photo loads in the background; the test waits until the view is visible and
        // has a drawable.
        waitFor("driver photo", () -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
        photo.performClick();
        idle();
        ShowPhotoPreview preview = (ShowPhotoPreview) a.getSupportFragmentManager().findFragmentByTag("photo_preview");
        // The preview must show the same Drawable instance as the card, so the picture is not
        // loaded a second time.
        assertTrue(((ImageView) preview.getDialog().findViewById(R.id.iv_photo)).getDrawable() == photo.getDrawable());
        // the screen is recreated (rotation) with the preview open: the preview comes back
        controller.recreate();
        idle();
        ((ShowPhotoPreview) controller.get().getSupportFragmentManager().findFragmentByTag("photo_preview")).dismiss();
    }

    @Test
    public void cancelAsksFirstThenCancelsOnServerUnlessTheRideHasStarted() {
        MainActivity a = signedIn("+79270000103");
        int id = placeOrder(a, station(), airport());
        // The delete button only asks for confirmation; nothing reaches the server until the alert
        // is answered.
        a.findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(a.getString(R.string.msg_CancelThisOrderQuestion), lastMessage());
        // The negative answer must leave the server's status at "search".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("search", stub.order(id).status);

        // The log is cleared so that the event check below can only match the cancel that follows.
        ShadowLog.clear();
        a.findViewById(R.id.iv_delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("cancel answer", () -> a.getString(R.string.CancelOrderSuccess).equals(lastMessage()));
        assertEquals("cancelled", stub.order(id).status);
        // The card hides once the only order is cancelled.
        assertEquals(View.GONE, MenuOptionsFragment.getInstance().cl_active_orders.getVisibility());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel notification is posted under the order id. Its channel id is the cancel
        // sound's resource id written as a string.
        waitFor("cancel notification", () -> shadowOf(nm).getNotification(id) != null);
        assertEquals(String.valueOf(R.raw.cancel_order), shadowOf(nm).getNotification(id).getChannelId());
        assertTrue(ShadowLog.getLogsForTag("CustomerClient").stream().anyMatch(l -> l.msg.equals("Event: order_delete_success")));

        // a ride under way cannot be cancelled: the server refuses, the order stays on the sheet
        int started = placeOrder(a, station(), airport());
        stub.setOrderStatus(started, "execute");
        // The wait makes sure the app already knows the ride has started before the cancel request
        // is sent.
        waitFor("ride under way", () -> "execute".equals(Collections.me().getActiveOrders().get(started).getStatus().getID()));
        a.findViewById(R.id.iv_delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server refuses, and the app shows the not-possible message instead of the success
        // one.
        waitFor("refusal", () -> a.getString(R.string.cancellation_not_possible).equals(lastMessage()));
        // After the refusal the order keeps its status on the server and stays on the card.
        assertEquals("execute", stub.order(started).status);
        assertEquals(View.VISIBLE, MenuOptionsFragment.getInstance().cl_active_orders.getVisibility());
        assertEquals("#" + started, text(a, R.id.tv_order_id));
    }

    @Test
    public void signOutFromTheMenuReturnsTheScreenToSignedOutUntilSignedInAgain() {
        MainActivity a = signedIn("+79270000104");
        int id = placeOrder(a, station(), airport());
        // Signing out must clear the auth flag, the stored auth key, the user id and the local
        // order list, and hide both the card and the show-orders button.
        MenuTest.tapMenu(a, R.id.menu_sign_out);
        assertFalse(App.isAuth);
        assertEquals("", Prefs.getString("USER_AUTH_KEY"));
        assertEquals(0, Collections.me().getUser().getID());
        assertEquals(View.GONE, MenuOptionsFragment.getInstance().cl_active_orders.getVisibility());
        assertEquals(View.GONE, MenuOptionsFragment.textViewShowOrders.getVisibility());
        // Calling tapMenu with 0 is used here only to get the opened menu, so its items can be
        // inspected.
        Menu menu = MenuTest.tapMenu(a, 0);
        assertTrue(menu.findItem(R.id.menu_sign_in).isVisible());
        assertFalse(menu.findItem(R.id.menu_sign_out).isVisible());
        // Signed out, the menu header shows the app name, not the user's phone.
        assertEquals(a.getString(R.string.appName), menu.findItem(R.id.menu_header).getTitle().toString());
        assertTrue(Collections.me().getActiveOrders().isEmptyOrders());

        signIn(a, "+79270000104");
        // After signing in again the order comes back from the server, and the show-orders button
        // returns with it.
        waitFor("the order back", () -> Collections.me().getActiveOrders().get(id) != null
                && MenuOptionsFragment.textViewShowOrders.getVisibility() == View.VISIBLE);
        assertFalse(MenuTest.tapMenu(a, 0).findItem(R.id.menu_sign_in).isVisible());
    }

    /** Signed out and in again: auctions are still asked for once per 10 s, other order listeners keep their updates. */
    @Test
    public void signOutAndInAgainKeepsOneAuctionPollAndOtherOrderListeners() {
        // the app's requests run as the looper reaches them, so the polls can be counted over a span of time
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity a = signedIn("+79270000105");
        // One-element arrays serve as counters that the lambdas can change.
        int[] polls = {0}, updates = {0};
        IOrderMonitoringListener other = orders -> updates[0]++;
        IBourseMonitoringListener poll = auctions -> polls[0]++;
        ActiveOrdersMonitoring.getInstance().addListener(other);
        // The same monitoring singleton takes both listener kinds, so one registration survives
        // sign-out and sign-in.
        ActiveOrdersMonitoring.getInstance().addListener(poll);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MenuTest.tapMenu(a, R.id.menu_sign_out);
            // Updates are zeroed after sign-out, so only those that arrive after the new sign-in
            // are counted.
            updates[0] = 0;
            signIn(a, "+79270000105");
            // Polls are zeroed after signIn returns, because signIn's own waitFor has already run
            // the looper.
            polls[0] = 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
            // one refresh at sign-in, then a poll 2 s after it and every 11 s
            assertEquals(6, polls[0]);
            assertTrue(updates[0] > 0);
        } finally {
            // The singleton outlives the test, so both listeners are removed even when an
            // assertion fails.
            ActiveOrdersMonitoring.getInstance().removeListener(other);
            ActiveOrdersMonitoring.getInstance().removeListener(poll);
        }
    }
}
