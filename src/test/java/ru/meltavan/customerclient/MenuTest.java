/*
 * Drives the main screen's popup menu and map buttons under Robolectric and checks what each item
 * opens (a screen, a dialog or a fragment), what it stores in Prefs, and when the loyalty button
 * shows. tapMenu opens the popup and picks an item. nextStarted skips the permission-request
 * intents, so assertStarted compares the next real activity with the expected class. The tests
 * rely on startMain, signIn, idle and controller from AppTest.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.bonus_user_info.BonusInformationActivity;
import ru.meltavan.customerclient.activitys.loyalty_activity.LoyaltyActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.partner_program.PartnerProgramActivity;
import ru.meltavan.customerclient.activitys.user_profile.ProfileActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.dialogs.DiscountDialog;
import ru.meltavan.customerclient.fragments.InvitationsFragment;

/** The menu and the map buttons that lead to screens, and the loyalty button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    /** Taps ibtn_menu and the item, as the user does in the popup menu. */
    static Menu tapMenu(MainActivity activity, int itemId) {
        // The popup can only be reached through ShadowPopupMenu after this click shows it.
        // Asserting that it is showing keeps the test from reading a popup left over from an
        // earlier tap.
        activity.findViewById(R.id.ibtn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // An itemId of 0 opens the menu without picking anything, so the caller can read item
        // state such as the checked mark of menu_show_drivers.
        if (itemId != 0) popup.getMenu().performIdentifierAction(itemId, 0);
        // Lets the work posted by the item run before the caller asserts on its result.
        idle();
        return popup.getMenu();
    }

    /** The next activity the screen started, past the location permission request the map screen makes. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        // getNextStartedActivity takes intents off the queue one at a time. The loop drops every
        // ACTION_REQUEST_PERMISSIONS intent and stops at the first other intent, or at null when
        // the queue is empty.
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    static void assertStarted(MainActivity activity, Class<?> screen) {
        Intent intent = nextStarted(activity);
        // Asserting non-null first makes an empty queue fail with the expected screen's name
        // instead of a NullPointerException on getComponent.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void menuLeadsToTheScreens() {
        MainActivity activity = startMain();
        // signed out: "Войти" is offered and opens the registration dialog
        Menu menu = tapMenu(activity, R.id.menu_sign_in);
        assertTrue(menu.findItem(R.id.menu_sign_in).isVisible());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_registration_phone));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        signIn(activity, "+79270000012");
        menu = tapMenu(activity, R.id.menu_profile);
        // Once signed in, the sign-in and tender-order items are hidden and the profile item
        // starts ProfileActivity.
        assertFalse(menu.findItem(R.id.menu_sign_in).isVisible());
        assertFalse(menu.findItem(R.id.menu_tender_orders).isVisible()); // no auctions
        assertStarted(activity, ProfileActivity.class);
        tapMenu(activity, R.id.menu_bonuses);
        assertStarted(activity, BonusInformationActivity.class);
        tapMenu(activity, R.id.menu_partner_program);
        assertStarted(activity, PartnerProgramActivity.class);

        tapMenu(activity, R.id.menu_invite);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_input_address) instanceof InvitationsFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        tapMenu(activity, R.id.menu_promo_code);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiscountDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tapMenu(activity, R.id.menu_map_choice);
        AlertDialog maps = ShadowAlertDialog.getLatestAlertDialog();
        // The map choice dialog lists three maps, and picking item 1 stores "Google" as
        // DEFAULT_MAP. Item 0 is then picked, so the pin tap below goes through the map just
        // chosen.
        assertEquals(3, maps.getListView().getCount());
        shadowOf(maps).clickOnItem(1);
        idle();
        assertEquals("Google", Prefs.getString("DEFAULT_MAP"));
        tapMenu(activity, R.id.menu_map_choice);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // the new map's pin sets the pickup
        activity.findViewById(R.id.map_pin).performClick();
        // Tapping the pin adds the first route point, so the route holds exactly one point.
        assertEquals(1, _OrderRegistrator.me().getOrder().getRoute().getPoints().size());

        // Reads the current value instead of assuming a default, then toggles twice, so the test
        // ends where it began, e.g. false → true → false.
        boolean shown = Prefs.getBool("SHOW_DRIVERS_ON_MAP");
        assertEquals(shown, tapMenu(activity, 0).findItem(R.id.menu_show_drivers).isChecked());
        tapMenu(activity, R.id.menu_show_drivers);
        assertEquals(!shown, Prefs.getBool("SHOW_DRIVERS_ON_MAP"));
        tapMenu(activity, R.id.menu_show_drivers);
        assertEquals(shown, Prefs.getBool("SHOW_DRIVERS_ON_MAP"));
    }

    @Test
    public void loyaltyButtonOnlyForItsBrands() {
        MainActivity activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.fab_loyalty).getVisibility());
        try {
            // The first screen is torn down before App.isGoodstyle is set, so the second startMain
            // builds the screen with the flag already on.
            controller.pause().stop().destroy();
            App.isGoodstyle = true;
            activity = startMain();
            View loyalty = activity.findViewById(R.id.fab_loyalty);
            assertEquals(View.VISIBLE, loyalty.getVisibility());
            loyalty.performClick();
            // LoyaltyActivity itself is not started: it asks the brand's outside host at once
            assertStarted(activity, LoyaltyActivity.class);
        } finally {
            // The flag is static, so it is reset in finally; other tests then start with the
            // loyalty button hidden even when an assertion fails.
            App.isGoodstyle = false;
        }
    }
}
