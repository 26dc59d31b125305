/*
 * Reproduces single user paths on the main and profile screens and checks the outcome each should
 * have. One rebuilds the active-orders sheet with a fresh helper and reads the numbered route
 * icons from the addresses dialog; others check tariff names cut to fit, picking an avatar icon
 * again after it was unchecked, free drivers requested again after failed requests, and the device
 * number read once both phone permissions are granted. The push test closes the main screen, runs
 * WebSocketWorker by hand because WorkManager does not run it here, and then needs news pushed
 * over a new connection. The helpers open menu items the way a tap does and push news until a
 * notification with its text appears.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrdersHelper;
import ru.meltavan.customerclient.activitys.main_2.helpers.FreeDriverInforrmationHelper;
import ru.meltavan.customerclient.activitys.user_profile.ProfileActivity;
import ru.meltavan.customerclient.background_services.WebSocketWorker;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.DeviceInfoManager;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.custom.ui.DialogIconShooser;
import ru.meltavan.customerclient.dialogs.AddressesDialog;
import ru.meltavan.customerclient.fragments.ProfileFragment;

/** Slips on the user's paths: active orders sheet, tariff names, avatar icon, free drivers, push reconnect. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest extends OrderFlowTest {
    private ActivityController<ProfileActivity> mProfile;

    @After
    public void closeProfile() {
        // Pause, stop and destroy follow the lifecycle order a real exit would take.
        if (mProfile != null) mProfile.pause().stop().destroy();
    }

    private static void menu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.ibtn_menu).performClick();
        // The item is triggered on the popup the button just opened, then queued work runs so the
        // item's effect is complete.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The main screen starts while an order is active; its sheet shows the order and the route's numbered points. */
    @Test
    public void screenStartedWithActiveOrderShowsItsCardAndRoutePointIcons() throws Exception {
        MainActivity a = signedIn("+79270006001");
        int id = placeOrder(a, station(), market(), airport());
        // The first main screen is destroyed and its controller dropped, so the next start builds
        // a new screen.
        controller.pause().stop().destroy();
        controller = null;
        // the orders are known but the sheet's helper is not made yet (a fresh helper reads them)
        Field helper = ActiveOrdersHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Clearing the static instance makes the next screen create a new helper, which must read
        // the orders already held.
        helper.set(null, null);
        a = startMain();

        // The button is a static view of the fragment, so it is reached without looking it up in
        // the activity.
        MenuOptionsFragment.textViewShowOrders.performClick();
        waitFor("order card", () -> MenuOptionsFragment.getInstance().cl_active_orders.getVisibility() == View.VISIBLE);
        // The card shows the id after a hash sign: order 42 reads "#42".
        assertEquals("#" + id, text(a, R.id.tv_order_id));

        a.findViewById(R.id.iv_order_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddressesDialog);
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder by hand, so every row is checked regardless
            // of what the recycler has laid out.
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
            bind(rows.getAdapter(), holder, i);
            ImageView icon = holder.itemView.findViewById(R.id.iv_address);
            // A row with no drawable records 0, which fails the comparison below.
            icons.add(icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Three route points give the numbered icons 1, 2 and 3 in route order.
        assertEquals(Arrays.asList(R.drawable.ic_map_1, R.drawable.ic_map_2, R.drawable.ic_map_3), icons);
        dialog.dismiss();
    }

    @SuppressWarnings("unchecked")
    private static void bind(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(holder, position);
    }

    /** A tariff name longer than 10 characters is cut to 8 and three dots; a short one stays. */
    @Test
    public void longTariffNameIsCutToElevenCharacters() {
        MainActivity a = startMain();
        // "Комфорт плюс" has 12 characters, more than 10, so its first 8 ("Комфорт" and a space)
        // plus "..." give "Комфорт ..."; "Эконом" has 6 and stays.
        ArrayList<NewTarrif> tariffs = new ArrayList<>(Arrays.asList(
                new NewTarrif(1, 12.5, 350, 1, "", "Комфорт плюс", "₽"),
                new NewTarrif(2, 12.5, 250, 2, "", "Эконом", "₽")));
        MenuOptionsFragment.getInstance().showTarrifs(tariffs, TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER, true);
        idle();
        assertEquals(Arrays.asList("Комфорт ...", "Эконом"), rows(a.findViewById(R.id.rv_tarrifs), R.id.tv_tarrif_item_name));
        tariffs.clear();
    }

    /** An icon the picker unchecked is picked again with one tap. */
    @Test
    public void avatarIconUncheckedByPickerIsPickedAgainWithOneTap() {
        MainActivity main = signedIn("+79270006003");
        menu(main, R.id.menu_profile);
        // The profile screen is built from the intent the menu item started, as the system would
        // build it.
        mProfile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        View page = null;
        // The page is the view of whichever ProfileFragment the fragment manager holds.
        for (Fragment f : mProfile.get().getSupportFragmentManager().getFragments()) if (f instanceof ProfileFragment) page = f.getView();
        ImageView avatar = page.findViewById(R.id.iv_profile_icon);
        avatar.performClick();
        ViewGroup grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.parent_root);
        // The icons at 1, 0 and 1 are tapped in turn: the second icon is picked, unchecked by
        // picking the first, then picked again with a single tap.
        for (int item : new int[]{1, 0, 1}) grid.getChildAt(item).findViewById(R.id.iv_user_icon).performClick();

        assertEquals(DialogIconShooser.Companion.getIcons().get(1).getId(), shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Picking the icon at index 1 stores "USER2" under the profile's icon key.
        assertEquals("USER2", Prefs.getString(ProfileFragment.KEY_USER_ICON));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_user_checked).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_user_checked).getVisibility());
    }

    /** A request that failed or got a non-2xx answer does not stop free drivers being asked for again. */
    @Test
    public void freeDriversAskedAgainAfterFailedRequests() throws Exception {
        Prefs.setValue("SHOW_DRIVERS_ON_MAP", false);
        MainActivity a = signedIn("+79270006004");
        setRoute(a);
        waitFor("priced route", () -> MenuOptionsFragment.getInstance().tarrifsTypeOfView
                == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER);
        String url = stub.getUrl();
        int closedPort;
        // Port 0 asks for any free port on the stub's host; the socket is closed when the block
        // ends, so that port then refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(new URI(url).getHost()))) {
            closedPort = socket.getLocalPort();
        }
        // no server at the address, then an answer 404: each request ends
        for (String server : new String[]{"http://" + new URI(url).getHost() + ":" + closedPort, url + "/gone"}) {
            Prefs.setValue("SERVER_URL", server);
            MainActivity.lastDriversQuery = 0; // the last request was long ago
            menu(a, R.id.menu_show_drivers);
            // The item is pressed again only after the failed request has ended, so each round
            // starts once the previous one is over.
            waitFor("request to " + server + " ended", () -> !FreeDriverInforrmationHelper.isIsRunningTimer());
            menu(a, R.id.menu_show_drivers);
        }
        // Back on the stub's address, the request has to succeed despite the two failures before
        // it.
        Prefs.setValue("SERVER_URL", url);
        MainActivity.lastDriversQuery = 0;
        menu(a, R.id.menu_show_drivers);
        MapView map = a.findViewById(R.id.map_view);
        int points = _OrderRegistrator.me().getOrder().getRoute().getPoints().size();
        // The route's own points are already on the map as markers, so a marker count above their
        // number means at least one car was added.
        waitFor("free cars on the map", () -> map.getOverlays().stream().filter(o -> o instanceof Marker).count() > points);
    }

    /** After the push connection was closed and opened again, the server's commands still arrive. */
    @Test
    public void pushedCommandsArriveAfterReconnect() {
        MainActivity a = signedIn("+79270006005");
        pushNewsUntilShown("Скидка утром");
        // the app closes: the connection is to end, and its worker ends it
        a.finish();
        controller.pause().stop().destroy();
        controller = null;
        // Closing the screen marks the connection closed; the worker started below ends it.
        assertFalse(WebSocketWorker.Companion.isConnected());
        // WorkManager does not run workers under Robolectric: the worker runs here as it would
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, new ArrayList<>(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, (c, id, info) -> SettableFuture.create());
        // The worker run must report success before the app is opened again.
        assertEquals(ListenableWorker.Result.success(), new WebSocketWorker(RuntimeEnvironment.getApplication(), params).doWork());
        // the app opens again and connects anew
        startMain();
        // Different news text keeps a notification left over from the first connection from
        // satisfying this wait.
        pushNewsUntilShown("Скидка вечером");
    }

    /** With both phone permissions granted, the device's number is read without the country code. */
    @Test
    public void devicePhoneNumberReadWhenBothPhonePermissionsGranted() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+79991234567");
        // Line number "+79991234567" with country code "7" loses its "+7", giving "9991234567".
        assertEquals("9991234567", DeviceInfoManager.getDevicePhoneNumber("7", context));
    }

    private void pushNewsUntilShown(String type) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String news = RuntimeEnvironment.getApplication().getString(R.string.main_news, type);
        // The key the signed-in app stored addresses the command to this user.
        String userKey = Prefs.getString("USER_AUTH_KEY");
        // the connection comes up in the background: the news is pushed until it shows
        waitFor("news " + type, () -> {
            // Every posted notification is searched, since this check does not rely on a fixed id.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (news.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
            }
            stub.sendCommand(userKey, "SendNews", "{\"Type\":\"" + type + "\"}");
            return false;
        });
    }
}
