/*
 * Checks the order options on the main screen against TaxiServerStub: the cash check box under
 * different group payment settings and card states, special services, the tariff info message, the
 * order time and the rush flag. Each test signs in, often prices a route through pricedRoute,
 * changes one option, and then waits until the stub's last cost calculation or the registered
 * order carries the change. group() changes the stub's payment settings and restores the session
 * until the app sees them. The @After hook puts back the settings saved before that change.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.add_card.WebAddCardActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import stubserver.TaxiServerStub;

/** The payment check box rules, rush order, order time, special services, options, tariff info; each change is priced again. */
@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest extends PricedRouteTest {
    /**
     * The same customer is used in every test; cardOnlyGroupNeedsAnEnabledCard looks it up by this
     * phone to give it cards.
     */
    private static final String PHONE = "+79270000201";
    private _GroupParams mUsualGroup;

    @After
    public void usualGroupAgain() {
        // the next test's start must not see this test's group settings
        if (mUsualGroup != null) Collections.me().setGroupSettings(mUsualGroup);
    }

    /** The group's payment settings as the server gives them. */
    private void group(boolean byCard, boolean byBalance) {
        mUsualGroup = Collections.me().getGroupSettings();
        stub.allowCashOrderByCard = byCard;
        stub.allowCashOrderByBalance = byBalance;
        // Each poll that still sees the old flags calls restoreSession to fetch the settings
        // again. The wait ends once both flags match the stub.
        waitFor("group settings", () -> {
            _GroupParams g = Collections.me().getGroupSettings();
            if (g.isAllowCashOrderByCard() == byCard && g.isAllowCashOrderByBalance() == byBalance) return true;
            ((App) RuntimeEnvironment.getApplication()).restoreSession();
            return false;
        });
    }

    private static CheckBox cashBox(MainActivity activity) {
        CheckBox box = activity.findViewById(R.id.cb_cashless);
        // Waits until the screen has checked the box on resume, so a test's click does not race
        // the screen setting its state.
        waitFor("cash box checked on resume", box::isChecked);
        return box;
    }

    private void reloadCards(MainActivity activity) {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] done = {false};
        Collections.me().getPaymentCards().update(activity, false, () -> done[0] = true);
        // Waiting for the update's callback makes the app's card list reflect the stub's changed
        // cards before the next click.
        waitFor("cards", () -> done[0]);
    }

    @Test
    public void cashBoxAsksToSignInThenToBindACard() {
        MainActivity activity = startMain();
        CheckBox cash = cashBox(activity);
        cash.performClick();
        // While signed out, the click leaves the box checked and shows the registration dialog in
        // its place.
        assertTrue("not signed in: the choice waits for sign-in", cash.isChecked());
        assertNotNull(latestAlert().findViewById(R.id.et_registration_phone));

        signIn(activity, PHONE);
        // the choice is made again after sign-in: no card and nothing on the balance → bind a card
        waitFor("bind card prompt", () -> message(latestAlert()).equals(activity.getString(R.string.please_bind_card)));
        assertTrue(cash.isChecked());
        // The positive button of the bind-card prompt leads to WebAddCardActivity.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(WebAddCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardOnlyGroupNeedsAnEnabledCard() {
        group(true, false);
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        pricedRoute(activity);
        CheckBox cash = cashBox(activity);

        cash.performClick();
        waitFor("bind card prompt", () -> message(latestAlert()).equals(activity.getString(R.string.please_bind_card)));
        assertTrue(cash.isChecked());
        latestAlert().dismiss();

        TaxiServerStub.Customer customer = stub.customer(PHONE);
        // A card is an array of id, masked number and a third field. With that field set to
        // "false" the click asks to activate the card; once it is set to "true" the click clears
        // the box.
        customer.cards.add(new String[]{"card1", "**** 4242", "false"});
        reloadCards(activity);
        cash.performClick();
        waitFor("activate card message", () -> message(latestAlert()).equals(activity.getString(R.string.need_to_activate_payment_card)));
        assertTrue(cash.isChecked());
        latestAlert().dismiss();

        customer.cards.get(0)[2] = "true";
        reloadCards(activity);
        cash.performClick();
        // Only with an enabled card does the click clear the box and set the order's isCashless to
        // false. The next cost request then carries isCashless false.
        assertFalse(cash.isChecked());
        assertFalse(_OrderRegistrator.me().getOrder().isCashless());
        waitFor("cost asked for payment by card", () -> !stub.lastCalculation().get("isCashless").getAsBoolean());
    }

    @Test
    public void groupWithoutCardAndBalanceKeepsCashToDriver() {
        group(false, false);
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        CheckBox cash = cashBox(activity);
        // With neither card nor balance allowed, the box is hidden, PAYMENT_TYPE is "cashless",
        // and a click leaves the box and the order's isCashless set.
        assertEquals(View.GONE, cash.getVisibility());
        assertEquals("cashless", Prefs.getString("PAYMENT_TYPE"));
        cash.performClick();
        assertTrue(cash.isChecked());
        assertTrue(_OrderRegistrator.me().getOrder().isCashless());
    }

    @Test
    public void specialServicesAddToThePriceAndInfoShowsIt() {
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        double base = pricedRoute(activity).get(0).getCost();

        // options → special services: the group's list from the server
        activity.findViewById(R.id.ll_options).performClick();
        AlertDialog options = latestAlert();
        // Item 1 of the options dialog opens the special services list. The wait requires a dialog
        // other than the options one, so the older dialog is not picked up.
        shadowOf(options).clickOnItem(1);
        waitFor("specs dialog", () -> latestAlert() != options && latestAlert().getListView() != null);
        AlertDialog specs = latestAlert();
        // Checks the service at position 1 and confirms it. The recalculated price must exceed the
        // base price, and the counter must show one service.
        shadowOf(specs.getListView()).performItemClick(1);
        specs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(newPrice(base) > base);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_spec_count)).getText().toString());
        activity.findViewById(R.id.ll_spec).performClick();
        waitFor("specs dialog again", () -> latestAlert() != specs && latestAlert().getListView() != null);
        // Reopening the list through ll_spec must show the chosen service still checked.
        assertTrue("the chosen service stays checked", latestAlert().getListView().isItemChecked(1));
        latestAlert().dismiss();

        activity.findViewById(R.id.ll_info).performClick();
        String info = message(latestAlert());
        for (NewTarrif tarrif : menu().getLastTarrifs()) {
            // Each tariff appears as its description, a spaced em dash and its cost rounded to a
            // whole number, e.g. 249.6 → "— 250".
            assertTrue(info, info.contains(tarrif.getTariffDescription() + " — " + Math.round(tarrif.getCost())));
        }
        tapTariff(activity, 0);
        // registered(0) is the first order the stub took; it carries the one chosen service.
        assertEquals(1, registered(0).specs.size());
    }

    /** Sets hour:minute in the time picker the screen shows and confirms it. */
    private static void pickTime(Calendar at) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets only the hour and minute, so the date and seconds of the picked time
        // come from the screen's own handling.
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String askedTime() {
        return stub.lastCalculation().get("orderTime").getAsString();
    }

    @Test
    public void orderTimeAndRushOrderGoToCostAndOrder() throws Exception {
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        pricedRoute(activity);
        CheckBox rush = activity.findViewById(R.id.cb_rush_order);
        TextView time = activity.findViewById(R.id.tv_time);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        // a preliminary order in two hours
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds are zeroed because the picker takes only hour and minute. The expected orderTime
        // then ends in ":00", e.g. "…T15:40:00".
        at.set(Calendar.SECOND, 0);
        String later = iso.format(at.getTime());
        activity.findViewById(R.id.ll_time).performClick();
        pickTime(at);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(at.getTime()), time.getText().toString());
        assertFalse(rush.isChecked());
        // The cost request must carry the picked time in this zoneless ISO form.
        waitFor("cost for that time", () -> later.equals(askedTime()));

        // rush: now
        rush.performClick();
        // Rush resets the time label and prices for the present moment.
        assertEquals(activity.getString(R.string.label_order_time), time.getText().toString());
        waitFor("cost for now", () -> !later.equals(askedTime()));
        // The requested time must lie within two minutes of the test's own clock.
        assertTrue(Math.abs(iso.parse(askedTime()).getTime() - System.currentTimeMillis()) < 120_000);
        tapTariff(activity, 0);
        // The rush order registered first must not carry the picked time.
        assertNotEquals("a rush order goes without the picked time", later, registered(0).date);

        // rush off: the time is asked for, and the route priced again keeps it
        rush.performClick();
        // Unchecking rush opens the time picker again, so the same time is confirmed.
        pickTime(at);
        // The distance is recorded so the wait below can tell the new calculation from the
        // previous one. The orderTime compared after it then comes from the new route's request.
        int distance = stub.lastCalculation().get("totalDistance").getAsInt();
        _OrderRegistrator.me().getOrder().getRoute().setPoint(1, new _Point(_Point.Type.NOMINATIM, "Рынок", "Россия", "Самара",
                "Галактионовская улица", "94", "", 53.1936, 50.1099));
        activity.updateRoutePoints();
        waitFor("new route priced", () -> stub.lastCalculation().get("totalDistance").getAsInt() != distance
                && menu().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER);
        assertEquals(later, askedTime());
        tapTariff(activity, 0);
        // The second order, registered after rush was turned off, carries the picked time.
        assertEquals(later, registered(1).date);
    }
}
