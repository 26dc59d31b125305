/*
 * Tests how a tap on a priced tariff becomes an order on the stub server. Each test signs in,
 * waits for priced tariffs, taps a row, and reads the order the stub registered with
 * registered(n). The promo-code tests first sign a second customer in and out to get a code, then
 * type it into the discount dialog. They expect a lower recalculated price, and that price goes
 * with the order. The last test taps before signing in: a refused sign-in must order nothing, and
 * a price change during sign-in must lead to a confirmation prompt.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.dialogs.DiscountDialog;
import stubserver.TaxiServerStub;

/** A tariff tap registers the order; the price-changed prompt; the promo code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrderTest extends PricedRouteTest {
    /**
     * The ordering customer, and the friend whose promo code the ordering customer enters.
     */
    private static final String PHONE = "+79270000202", FRIEND = "+79270000203";

    @Test
    public void tariffTapRegistersTheOrderAndEntersOrdersMode() {
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        // The second tariff is chosen so the test can tell that the tapped row, not just the first
        // one, was ordered.
        NewTarrif chosen = pricedRoute(activity).get(1);

        tapTariff(activity, 1);
        TaxiServerStub.Order order = registered(0);
        assertEquals(chosen.getBasicTarifId(), order.tariffId);
        assertEquals(chosen.getCost(), order.cost, 0.001);
        assertEquals(PHONE, order.customer.phone);
        // A registered order switches the helper into active-order mode and shows the active
        // orders panel.
        assertEquals(OrdersMode.WorkWithActiveOrder, OrderRegistrationHelper.getInstance().getOrdersMode());
        assertEquals(View.VISIBLE, menu().cl_active_orders.getVisibility());
    }

    @Test
    public void changedPointsHideTheOldPricesUntilTheirOwnCostComes() {
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        pricedRoute(activity);
        // the road to the new destination fails: the old route's prices are not offered for it
        Collections.me().getGroupSettings().getSecondaryGeocoders().get(0).setUrl(stub.getUrl() + "/down/");
        _OrderRegistrator.me().getOrder().getRoute().setPoint(1, OrderFlowTest.market());
        activity.updateRoutePoints();
        String retry = activity.getString(R.string.error_calculate_order_cost_repeat);
        // With the road to the new destination failing, only the retry prompt is up; a tap on the
        // first row must register nothing, since the only prices shown belong to the old route.
        waitFor("retry prompt", () -> latestAlert() != null && retry.equals(message(latestAlert())));
        tapTariff(activity, 0);
        idle();
        assertTrue(stub.orders().isEmpty());
    }

    /** Signs the friend in and out again: a customer whose promo code others may use. */
    private String friendsPromoCode(MainActivity activity) {
        signIn(activity, FRIEND);
        MenuTest.tapMenu(activity, R.id.menu_sign_out);
        // The stub knows the friend's code; signing out first means the next sign-in starts from a
        // signed-out app.
        return String.valueOf(stub.customer(FRIEND).promocode);
    }

    /** Menu → promo code: types the code and saves it. */
    private static void enterPromoCode(MainActivity activity, String code) {
        activity.onMainMenuItemClick(R.id.menu_promo_code);
        // The promo menu item shows a DiscountDialog; the cast fails if another dialog appears.
        DiscountDialog dialog = (DiscountDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dd_etDiscountCode)).setText(code);
        dialog.findViewById(R.id.dd_btnSaveDiscountCode).performClick();
        idle();
    }

    @Test
    public void promoCodeLowersThePriceAndGoesWithTheOrder() {
        MainActivity activity = startMain();
        String code = friendsPromoCode(activity);
        signIn(activity, PHONE);
        double full = pricedRoute(activity).get(0).getCost();

        enterPromoCode(activity, " " + code + " ");
        // The code is stored exactly as typed, surrounding spaces included, yet the lower price
        // shows it still applies.
        assertEquals(" " + code + " ", Prefs.getString("PROMO_KEY"));
        // Waits until the first tariff's price differs from the full price; that new price is the
        // discounted one.
        double discounted = newPrice(full);
        assertTrue(discounted < full);
        activity.onMainMenuItemClick(R.id.menu_promo_code);
        assertEquals("the saved code is shown again", " " + code + " ",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dd_etDiscountCode)).getText().toString());
        // The dialog is closed without saving again, so the stored code stays as it is.
        ShadowDialog.getLatestDialog().dismiss();

        tapTariff(activity, 0);
        assertEquals(discounted, registered(0).cost, 0.001);
    }

    @Test
    public void tariffTappedBeforeSignInIsOrderedAfterItAtTheNewPrice() {
        MainActivity activity = startMain();
        // friendsPromoCode runs before enterPromoCode, so the code is entered while nobody is
        // signed in.
        enterPromoCode(activity, friendsPromoCode(activity));
        double discounted = pricedRoute(activity).get(0).getCost();

        // sign-in refused: the tapped tariff is forgotten, a later sign-in orders nothing
        tapTariff(activity, 0);
        // The negative button refuses the sign-in dialog the tap opened.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The list object is kept so the wait can detect, by reference, the new list after
        // sign-in.
        Object shown = menu().getLastTarrifs();
        signIn(activity, PHONE);
        waitFor("prices after sign-in", () -> menu().getLastTarrifs() != shown);
        // A progress dialog here would mean the forgotten tap was being ordered after all.
        assertFalse("no order being registered", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        MenuTest.tapMenu(activity, R.id.menu_sign_out);

        // tapped, then the price changes (the promo code removed) before the sign-in is done: the new price is asked about
        tapTariff(activity, 0);
        // Tapping while signed out opens the sign-in dialog, recognised by its phone field.
        assertNotNull(latestAlert().findViewById(R.id.et_registration_phone));
        // Saving an empty code removes the discount, so the next price is the full one.
        enterPromoCode(activity, "");
        double full = newPrice(discounted);
        signIn(activity, PHONE);
        // The prompt shows the new full price and the user's currency, formatted from the app's
        // own string.
        String prompt = String.format(activity.getString(R.string.partner_program_order_cost_info), full,
                Collections.me().getUser().getCurrency());
        waitFor("price changed prompt", () -> message(latestAlert()).equals(prompt));
        // Nothing is ordered until the prompt is accepted.
        assertEquals(0, stub.orders().size());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(full, registered(0).cost, 0.001);
        // Accepting orders exactly once, at the full price.
        assertEquals(1, stub.orders().size());
    }
}
