/*
 * Walks the sign-in dialog opened from the main screen's menu and checks the session restored from
 * a stored key when the app starts again. Sign-in goes through the phone field and the next
 * button, waits for the code field, and then tries a wrong code and the code the stub issued.
 * assertSignedInAs compares App.isAuth, the key in Prefs and the current user's id with the stub's
 * customer record for the same phone. A separate test checks how PhoneNumberConverter cuts the
 * region prefix.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.PhoneNumberConverter;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import stubserver.TaxiServerStub;

/** Sign in / register through the phone dialog, and the session restored at start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    /**
     * One number serves every test; the stub's customer record is looked up by it.
     */
    private static final String PHONE = "+79271112233";

    /** The menu as the user opens it: is "Войти" there? */
    private static PopupMenu openMenu(MainActivity activity) {
        // The click goes through the real menu button, so the popup is built as for a user and
        // getLatestPopupMenu returns it.
        activity.findViewById(R.id.ibtn_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void assertSignedInAs(String phone) {
        // The stub's record for the phone holds the key and id the app must have stored after
        // sign-in.
        TaxiServerStub.Customer customer = stub.customer(phone);
        assertTrue(App.isAuth);
        assertEquals(customer.userKey, Prefs.getString("USER_AUTH_KEY"));
        assertEquals(customer.id, Collections.me().getUser().getID());
    }

    @Test
    public void wrongCodeKeepsSignedOutAndRightCodeSignsIn() {
        MainActivity activity = startMain();
        PopupMenu menu = openMenu(activity);
        assertTrue(menu.getMenu().findItem(R.id.menu_sign_in).isVisible());
        // The item's click is delivered through the listener the popup holds, as a tap on it would
        // be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_sign_in));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.et_registration_code);
        View next = dialog.findViewById(R.id.btn_registration_next);
        ((EditText) dialog.findViewById(R.id.et_registration_phone)).setText(PHONE);
        // The first press sends the phone; the code field is shown only after the server answers,
        // hence the wait.
        next.performClick();
        waitFor("code field", () -> code.getVisibility() == View.VISIBLE);

        // a code the server did not send: its message is shown, the dialog stays, nobody is signed in
        code.setText("0");
        next.performClick();
        // The error arrives as a new AlertDialog, seen when the latest dialog is no longer the
        // sign-in one.
        waitFor("error message", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(TextUtils.isEmpty(shadowOf(message).getMessage()));
        assertFalse(App.isAuth);
        assertEquals("", Prefs.getString("USER_AUTH_KEY"));
        assertTrue(dialog.isShowing());
        message.dismiss();

        // the code from the SMS
        code.setText(stub.getActivationCode(PHONE));
        // The same button now sends the code, because the dialog has moved on to its code step.
        next.performClick();
        waitFor("sign-in", () -> App.isAuth);
        // Runs queued UI work so Prefs and the dialog state are settled before they are checked.
        idle();
        assertSignedInAs(PHONE);
        assertEquals(PHONE, Prefs.getString("USER_PHONE"));
        assertFalse(dialog.isShowing());
        // The menu is built anew on each opening and hides the sign-in item once signed in.
        assertFalse(openMenu(activity).getMenu().findItem(R.id.menu_sign_in).isVisible());
    }

    /** The region code comes off the front of a number, never from inside it. */
    @Test
    public void regionCodeIsCutOnlyFromTheFront() {
        // Without its leading plus the number is "79271112233"; the leading "7" of "+7" is cut,
        // leaving "9271112233".
        assertEquals("9271112233", PhoneNumberConverter.cutRegionNumber(PHONE.substring(1), "+7"));
        // This number starts with 9, so nothing is cut even though a 7 appears inside it.
        assertEquals("9271112233", PhoneNumberConverter.cutRegionNumber("9271112233", "+7"));
    }

    @Test
    public void savedKeyRestoresSessionAtStart() {
        signIn(startMain(), PHONE);
        // The first screen is closed completely before the restart is imitated.
        controller.pause().stop().destroy();
        // the app starts again: nothing in memory, the key kept in Prefs
        App.isAuth = false;
        // Clears the in-memory login so only the stored key can bring the session back.
        Collections.me().setLoginInfo(null);
        ((App) RuntimeEnvironment.getApplication()).restoreSession();
        MainActivity activity = startMain();
        // Restoring finishes in the background, so sign-in is awaited rather than checked at once.
        waitFor("session restored", () -> App.isAuth);
        assertSignedInAs(PHONE);
        assertFalse(openMenu(activity).getMenu().findItem(R.id.menu_sign_in).isVisible());
    }
}
