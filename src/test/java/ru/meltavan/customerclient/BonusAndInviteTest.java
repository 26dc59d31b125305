/*
 * Checks the bonus, referral, invitation and partner-program screens, which the main screen from
 * AppTest starts as separate activities. open checks the intent that was started, pauses the main
 * screen and builds the target activity; back resumes the main screen once the target is
 * finishing. Two customers take turns on one main screen through signInAs, so a promo code copied
 * by one can be used by the other and then credited to the first. ShadowDateTime replaces
 * DateTime.Now, so the three-month referral filter can be checked at chosen days.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.bonus_user_info.BonusInformationActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.partner_program.InvitationWebActivity;
import ru.meltavan.customerclient.activitys.partner_program.PartnerProgramActivity;
import ru.meltavan.customerclient.activitys.qrcodeactivity.QrCodeActivity;
import ru.meltavan.customerclient.activitys.qrcodeactivity.QrCodeActivityKt;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.fragments.InvitationsFragment;
import ru.meltavan.customerclient.fragments.PreEditingSendFragment;
import stubserver.TaxiServerStub;

/** Bonuses, referrals, promo code, invite; invitations, partner program, share. */
@RunWith(RobolectricTestRunner.class)
public class BonusAndInviteTest extends AppTest {
    /**
     * Two accounts: A owns the promo code and B orders with it.
     */
    private static final String A = "+79270000015", B = "+79270000016";
    /**
     * The same pattern writes the shadowed "now" and the referral dates, so both use one text
     * form.
     */
    private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : mScreens) screen.pause().stop().destroy();
    }

    /** The main screen goes to the background and the screen it started comes up. */
    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        // A null intent means the last action started nothing.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The main screen is paused first, as when Android brings another activity to the front.
        controller.pause();
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(opened);
        idle();
        return opened.get();
    }

    private Activity openFromMenu(MainActivity main, int item, Class<? extends Activity> screen) {
        MenuTest.tapMenu(main, item);
        // The main screen must have started the expected activity from that menu item.
        return open(MenuTest.nextStarted(main), screen);
    }

    private void back(Activity screen) {
        // The screen must already be finishing, by back press, button or finish(), before the main
        // screen is resumed.
        assertTrue(screen.isFinishing());
        controller.resume();
        idle();
    }

    private void signInAs(MainActivity main, String phone) {
        // A signed-in account is signed out first, so the registration dialog starts a fresh
        // session for the next phone.
        if (App.isAuth) MenuTest.tapMenu(main, R.id.menu_sign_out);
        signIn(main, phone);
    }

    /** A tap on the action icon at the right end of the field. */
    private static void tapIcon(View field) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x = width − 1, y = 1 lies in the icon's strip at the right edge,
        // which is all EditTextWithActionIcon checks.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
        idle();
    }

    @Test
    public void bonusesReferralFromPromoCodeAndInvite() {
        MainActivity main = startMain();
        signInAs(main, A);
        Activity bonus = openFromMenu(main, R.id.menu_bonuses, BonusInformationActivity.class);
        EditText promo = bonus.findViewById(R.id.et_promocode);
        // Tapping the promo field's icon copies the shown code to the clipboard, as the next lines
        // check.
        tapIcon(promo);
        ClipboardManager clipboard = (ClipboardManager) bonus.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(promo.getText().toString(), code);
        bonus.onBackPressed();
        back(bonus);

        // a friend orders a ride with that promo code
        signInAs(main, B);
        // B's order takes the code from this preference. It is cleared right after, so later
        // orders carry no code.
        Prefs.setValue("PROMO_KEY", code);
        PricedRouteTest.pricedRoute(main);
        PricedRouteTest.tapTariff(main, 0);
        waitFor("order", () -> stub.orders().stream().anyMatch(o -> o.customer.phone.equals(B)));
        Prefs.setValue("PROMO_KEY", "");

        signInAs(main, A);
        TaxiServerStub.Customer owner = stub.customer(A);
        // A is credited once the friend's order carrying A's code has been placed.
        assertTrue(owner.bonus > 0);
        bonus = openFromMenu(main, R.id.menu_bonuses, BonusInformationActivity.class);
        ViewGroup rows = bonus.findViewById(R.id.ll_referals_information);
        waitFor("referrals", () -> rows.getChildCount() > 0);
        // Exactly one referral row is expected, naming B with the amount the server stores as the
        // entry's second element.
        assertEquals(1, rows.getChildCount());
        assertEquals(B, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(String.valueOf(owner.referals.get(0)[1]),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        TextView balance = bonus.findViewById(R.id.tv_bonus_info);
        // The bonus line is the actual_bonus template filled with the server's bonus value.
        String expected = String.format(bonus.getString(R.string.actual_bonus), owner.bonus);
        waitFor("bonus balance", () -> balance.getText().toString().equals(expected));

        // "invite": back on the main screen the invitation opens
        bonus.findViewById(R.id.btn_invite).performClick();
        back(bonus);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_input_address) instanceof InvitationsFragment);
    }

    @Test
    public void shareAppAndPartnerProgramInvitation() {
        MainActivity main = startMain();
        // not a partner (signed out): the store link of this app goes to the share chooser
        main.findViewById(R.id.fab_share).performClick();
        // sharedText unwraps the chooser. Signed out, the shared text holds the store link that
        // carries this package name.
        String shared = sharedText(MenuTest.nextStarted(main));
        assertTrue(shared, shared.contains("details?id=" + main.getPackageName()));

        signInAs(main, A);
        FragmentActivity partner = (FragmentActivity) openFromMenu(main, R.id.menu_partner_program, PartnerProgramActivity.class);
        // The invite button hides the partner content and puts InvitationsFragment into the
        // partner container.
        partner.findViewById(R.id.btn_partner_invite).performClick();
        idle();
        assertEquals(View.GONE, partner.findViewById(R.id.ll_partner_content).getVisibility());
        InvitationsFragment invitations = (InvitationsFragment) partner.getSupportFragmentManager().findFragmentById(R.id.fl_partner_program);
        EditText shownCode = invitations.getView().findViewById(R.id.et_promocode);
        // The icon tap on the shown code leads to the pre-edit fragment. The invitation text comes
        // from the server, hence the wait.
        tapIcon(shownCode);
        // the partner edits the server's invitation text before sending it
        waitFor("pre-edit", () -> partner.getSupportFragmentManager().findFragmentById(R.id.fl_partner_program) instanceof PreEditingSendFragment);
        View preEdit = partner.getSupportFragmentManager().findFragmentById(R.id.fl_partner_program).getView();
        EditText text = preEdit.findViewById(R.id.et_invitation_text);
        String invitation = text.getText().toString();
        // the invitation names the promo code the app shows
        assertTrue(invitation, invitation.contains("\"" + shownCode.getText() + "\""));
        text.setText(invitation + " До встречи!");
        preEdit.findViewById(R.id.btnSend).performClick();
        // The edited text, not the server's, is what gets shared.
        assertEquals(invitation + " До встречи!", sharedText(MenuTest.nextStarted(partner)));

        // QR code of the invitation's link (QrCodeActivity is not started: it loads the picture from an outside host)
        partner.findViewById(R.id.btn_partner_qr).performClick();
        Intent[] qr = new Intent[1];
        // The assignment inside the condition keeps the started intent, and the loop stops once
        // the QR screen has been requested.
        waitFor("QR code", () -> (qr[0] = MenuTest.nextStarted(partner)) != null);
        assertEquals(QrCodeActivity.class.getName(), qr[0].getComponent().getClassName());
        String link = Uri.decode(qr[0].getStringExtra(QrCodeActivityKt.getEXTRA_DATA_STRING()));
        // The decoded extra must be an http link with no spaces that also appears in the
        // invitation.
        assertTrue(link, link.startsWith("http") && invitation.contains(link) && !link.contains(" "));

        // the invitation page (not created: it loads an outside host)
        partner.findViewById(R.id.btn_partner_invite_page).performClick();
        assertEquals(InvitationWebActivity.class.getName(), MenuTest.nextStarted(partner).getComponent().getClassName());

        // back on the map screen, its share button invites there again
        partner.finish();
        back(partner);
        main.findViewById(R.id.fab_share).performClick();
        // Signed in now, the map screen's share button opens the pre-edit fragment, not the plain
        // store link.
        waitFor("pre-edit on the map screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fl_input_address) instanceof PreEditingSendFragment);
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text being shared lives in the ACTION_SEND intent wrapped by the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** "Now" of the app's DateTime, set by the test. */
    @Implements(DateTime.class)
    public static class ShadowDateTime {
        /**
         * Null falls back to a real DateTime. The field is static because the shadowed method is
         * static.
         */
        static LocalDateTime now;

        @Implementation
        public static DateTime Now() {
            // The set time goes through the text pattern and DateTime.fromString, the same path
            // the referral dates take.
            return now == null ? new DateTime() : DateTime.fromString(now.format(T), "yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    @Test
    @Config(instrumentedPackages = "ru.meltavan.customerclient.common.DateTime", shadows = ShadowDateTime.class)
    public void referralsOfTheLastThreeMonths() {
        MainActivity main = startMain();
        signInAs(main, A);
        List<Object[]> referals = stub.customer(A).referals;
        try {
            // The chosen days include month ends and a January, so minusMonths must clamp to
            // shorter months and cross into the previous year.
            for (String day : new String[]{"2027-01-15", "2027-02-15", "2027-03-31", "2027-05-31", "2027-12-17"}) {
                LocalDateTime now = LocalDateTime.parse(day + "T10:00:00");
                ShadowDateTime.now = now;
                // One referral is dated a day before the window start and one a day after; only
                // the later one may be listed.
                LocalDateTime from = now.minusMonths(3);
                // The server's referral list is replaced for each day, so each bonus screen sees
                // exactly these two entries.
                referals.clear();
                referals.add(new Object[]{"раньше", 10.0, from.minusDays(1).format(T)});
                referals.add(new Object[]{"позже", 20.0, from.plusDays(1).format(T)});
                // A fresh bonus screen is built for each day; all of them are collected in
                // mScreens and closed after the test.
                Activity bonus = open(new Intent(main, BonusInformationActivity.class), BonusInformationActivity.class);
                ViewGroup rows = bonus.findViewById(R.id.ll_referals_information);
                waitFor("referrals", () -> rows.getChildCount() > 0);
                // The day is the assertion message, so a failure names the case that broke.
                assertEquals(day, 1, rows.getChildCount());
                assertEquals(day, "позже", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            }
        } finally {
            // Restored so that other tests in the same sandbox get real time.
            ShadowDateTime.now = null;
        }
    }
}
