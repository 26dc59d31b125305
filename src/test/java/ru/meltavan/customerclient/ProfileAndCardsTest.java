/*
 * Tests the profile screen and bank cards end to end. A main-menu tap produces an intent, and
 * open() builds and sets up the activity that intent names. Each controller is kept in mScreens so
 * that closeScreens tears every opened screen down after the test. One test turns card payment
 * off, checks that the profile has a single tab showing the phone and account, and picks an avatar
 * from the icon dialog. It then checks that the choice is stored, logged and shown again. The
 * other test seeds the stub customer with a card, toggles it, and adds a second card through the
 * web page.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.add_card.WebAddCardActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.custom.ui.DialogIconShooser;
import ru.meltavan.customerclient.fragments.CardsFragment;
import ru.meltavan.customerclient.fragments.ProfileFragment;
import ru.meltavan.customerclient.interactors.FirebaseKeysPrefs;
import stubserver.TaxiServerStub;

/** The profile, its avatar icon and cards tab; bank cards and adding one; the Firebase event of the icon. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndCardsTest extends AppTest {
    /**
     * The phone the tests sign in with; the profile's phone field must show exactly this text.
     */
    private static final String PHONE = "+79270000013";
    /**
     * Controllers of every screen open() started, in start order; closeScreens pauses, stops and
     * destroys each one so no activity outlives its test.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : mScreens) screen.pause().stop().destroy();
    }

    /** Starts the screen the app asked for with this intent, as Android would. */
    <T extends Activity> T open(Intent intent, Class<T> screen) {
        // A null intent means the tap started nothing; failing here with the expected class name
        // says more than a NullPointerException from getComponent below would.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        // The intent must name exactly this class, because buildActivity would launch the given
        // class whatever the intent named.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        idle();
        return controller.get();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type, or null; callers use the result
        // directly, so a missing fragment fails the test with an exception.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private FragmentActivity openProfile(MainActivity main) {
        // Opens the profile the way a user does, through the main menu, then starts the screen
        // that tap asked for.
        MenuTest.tapMenu(main, R.id.menu_profile);
        return open(MenuTest.nextStarted(main),
                ru.meltavan.customerclient.activitys.user_profile.ProfileActivity.class);
    }

    @Test
    public void profileShowsUserAndKeepsChosenIcon() {
        MainActivity main = startMain();
        signIn(main, PHONE);
        // a group without card payment: no cards tab
        stub.allowCashOrderByCard = false;
        ((App) main.getApplication()).restoreSession();
        // restoreSession makes the app fetch group settings again; waiting for the new value keeps
        // the profile from being opened with the old setting, which would add a cards tab.
        waitFor("group settings", () -> !Collections.me().getGroupSettings().isAllowCashOrderByCard());
        FragmentActivity profile = openProfile(main);
        // With card payment off, only the profile tab exists; the cards test expects two tabs.
        assertEquals(1, ((TabLayout) profile.findViewById(R.id.tab_layout)).getTabCount());

        View page = fragment(profile, ProfileFragment.class).getView();
        assertEquals(PHONE, ((TextView) page.findViewById(R.id.tv_profile_phone)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_profile_account)).getText().toString()
                .endsWith(String.valueOf(Collections.me().getUser().getAccountID())));
        ImageView icon = page.findViewById(R.id.iv_profile_icon);
        // With no icon chosen yet, the avatar is the default drawable.
        assertEquals(R.drawable.default_user_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        // The icon tap shows a dialog whose grid holds one child per entry in the icon list.
        ViewGroup grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.parent_root);
        assertEquals(DialogIconShooser.Companion.getIcons().size(), grid.getChildCount());
        // The third icon is at list index 2, and it is kept in Prefs as USER3, so the stored name
        // counts from one.
        grid.getChildAt(2).findViewById(R.id.iv_user_icon).performClick();
        int chosen = DialogIconShooser.Companion.getIcons().get(2).getId();
        assertEquals(chosen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("USER3", Prefs.getString(ProfileFragment.KEY_USER_ICON));
        // the event goes to Firebase (LogUtil notes it after FirebaseAnalytics took it)
        assertTrue(ShadowLog.getLogsForTag("CustomerClient").stream()
                .anyMatch(l -> l.msg.equals("Event: " + FirebaseKeysPrefs.KeysField.KEY_LOAD_PHOTO_FROM_ICON)));

        // the next profile screen shows the kept icon
        ImageView again = fragment(openProfile(main), ProfileFragment.class).getView().findViewById(R.id.iv_profile_icon);
        assertEquals(chosen, shadowOf(again.getDrawable()).getCreatedFromResId());
        // and so does the menu's header
        assertEquals(chosen, shadowOf(MenuTest.tapMenu(main, 0).findItem(R.id.menu_header).getIcon()).getCreatedFromResId());
    }

    @Test
    public void cardsFromServerEnablingAndAddingACard() throws Exception {
        MainActivity main = startMain();
        signIn(main, PHONE);
        TaxiServerStub.Customer customer = stub.customer(PHONE);
        // A card row is id, masked name and the enabled flag as text; the server flips the third
        // element when the box is tapped.
        customer.cards.add(new String[]{"card1", "**** 1111", "true"});
        FragmentActivity profile = openProfile(main);
        TabLayout tabs = profile.findViewById(R.id.tab_layout);
        // Card payment is left as the stub has it, so the cards tab is present as the second tab
        // of two.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // Lets the tab switch create the cards fragment before it is looked up.
        idle();
        CardsFragment cards = fragment(profile, CardsFragment.class);
        RecyclerView list = cards.getView().findViewById(R.id.rvList);
        // Cards arrive from the server after the tab opens, so the test waits for the row instead
        // of reading it at once.
        waitFor("the card", () -> list.getChildCount() == 1);
        assertEquals("**** 1111", ((TextView) list.getChildAt(0).findViewById(R.id.tv_card_name)).getText().toString());
        CheckBox enabled = list.getChildAt(0).findViewById(R.id.cb_card_enabled);
        assertTrue(enabled.isChecked());

        enabled.performClick(); // forbid paying with it
        // The tap has to reach the server first; only then does a reload bring back the disabled
        // state.
        waitFor("server keeps it", () -> customer.cards.get(0)[2].equals("false"));
        // "update" reloads the list (a reload already under way when the box was tapped is superseded)
        shadowOf(profile).clickMenuItem(R.id.menu_update);
        waitFor("the list shows it", () -> !Collections.me().getPaymentCards().getAll().get(0).isEnabled());
        // Waiting on the app's collection does not mean the row has been rebound; idling lets the
        // adapter redraw the row before its checkbox is read.
        idle();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_card_enabled)).isChecked());

        // the group has a recurrent pay system: "add a card" is offered
        Menu menu = shadowOf(profile).getOptionsMenu();
        // The add-card item is visible only for a group with a recurrent pay system, which the
        // stub's group has.
        assertTrue(menu.findItem(R.id.menu_add_card).isVisible());
        shadowOf(profile).clickMenuItem(R.id.menu_add_card);
        Activity web = open(MenuTest.nextStarted(profile), WebAddCardActivity.class);
        WebView webView = web.findViewById(R.id.web_view);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page address starts with the stub's cards page and the customer's user key, followed
        // by more parameters after the ampersand.
        assertTrue(page, page.startsWith(stub.getUrl() + "/m/apps/cards/index.html?userkey=" + customer.userKey + "&"));

        // the user submits the page's form: the server binds the card and the page goes to finish.html
        String finish = stub.getUrl() + "/m/apps/cards/finish.html?userkey=" + customer.userKey + "&card=4276380012345678";
        // Requests finish.html straight from the stub, as the form would, so the server binds the
        // card ending 5678 before the app reloads; the body is read and discarded.
        try (InputStream in = new URL(finish).openStream()) {
            in.readAllBytes();
        }
        // The app reacts to the resource load reported by the web view client: it refreshes the
        // cards and finishes the web screen.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, finish);
        waitFor("cards refreshed", () -> list.getChildCount() == 2);
        // The new card comes second, masked to its last four digits.
        assertEquals("**** 5678", ((TextView) list.getChildAt(1).findViewById(R.id.tv_card_name)).getText().toString());
        assertTrue(web.isFinishing());
    }
}
