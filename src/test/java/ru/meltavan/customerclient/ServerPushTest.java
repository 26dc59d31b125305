/*
 * Drives the signed-in app under Robolectric against the server stub it inherits, and checks what
 * reaches the user when the stub pushes commands or changes order statuses. A status set on the
 * stub is awaited first in the shared order data, then on the order card, then in the notification
 * posted under the order's id, whose channel is tied to one sound. The tests also check that a
 * registered order only plays a sound, that a cancelled order's notification is removed, and that
 * a status still arrives after the push connections are dropped. The helpers read notification
 * text from the shadow NotificationManager and reach SoundManager's private pool by reflection.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.common.SoundManager;

/** SignalR commands (news, order status), notifications with their sounds, polling when the push is lost. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest extends OrderFlowTest {

    /**
     * The Robolectric shadow of this manager records each posted notification by its id, so the
     * tests can read what the app showed.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification notification) {
        // A missing notification gives null rather than throwing, so a check like
        // news.equals(text(...)) is simply false until the notification is posted.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static SoundPool soundPool() {
        try {
            // The pool is a private field of the SoundManager singleton, so it is read by
            // reflection; it stays null until a first sound is played.
            Field pool = SoundManager.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            return (SoundPool) pool.get(SoundManager.Companion.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            // A renamed or inaccessible field fails the test here instead of letting it continue
            // with no pool.
            throw new AssertionError(e);
        }
    }

    /** The connection comes up in the background: news is pushed until the first one is notified. */
    private void awaitPushedNews(MainActivity a, String phone) {
        NotificationManager nm = notifications();
        // Expected text is built from the same resource and news type the command carries, so only
        // this news matches.
        String news = a.getString(R.string.main_news, "Скидка выходного дня");
        waitFor("news by push", () -> {
            // News is looked for under notification id 1; each failed check sends SendNews again
            // to this customer's key, so a command sent before the connection was up is repeated.
            if (news.equals(text(shadowOf(nm).getNotification(1)))) return true;
            stub.sendCommand(stub.customer(phone).userKey, "SendNews", "{\"Type\":\"Скидка выходного дня\"}");
            return false;
        });
    }

    @Test
    public void registrationSoundAndPushedNewsAndStatusesNotified() {
        String phone = "+79270000301";
        MainActivity a = signedIn(phone);
        // a registered order is announced by its sound alone (the pool is made at the first sound)
        if (soundPool() != null) shadowOf(soundPool()).clearPlayed();
        // The returned order id is also the id under which its status notifications are posted.
        int id = placeOrder(a, station(), airport());
        // The null check comes first because the pool is only made when the first sound plays.
        waitFor("registered order sound", () -> soundPool() != null && shadowOf(soundPool()).wasResourcePlayed(R.raw.registered_order));
        NotificationManager nm = notifications();

        awaitPushedNews(a, phone);

        stub.setOrderStatus(id, "driverwaitcustomer");
        // The order data must change first; the card and the notification are checked only after
        // that.
        waitFor("status by push", () -> "driverwaitcustomer".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        waitFor("card status", () -> text(a, R.id.tv_status).equals(shownStatus(a, id)));
        Notification waits = shadowOf(nm).getNotification(id);
        // Waiting for the customer gets its own text, main_driver_wait, rather than the generic
        // status text.
        assertEquals(a.getString(R.string.main_driver_wait), text(waits));
        assertSound(nm, waits, R.raw.driver_wait_customer);

        stub.setOrderStatus(id, "execute");
        waitFor("execute by push", () -> "execute".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        // Runs queued main-looper work so the execute notification is posted before it is read.
        idle();
        Notification executes = shadowOf(nm).getNotification(id);
        // Other statuses use main_order_status formatted with the order id and the status name the
        // app holds.
        assertEquals(a.getString(R.string.main_order_status, id, Collections.me().getActiveOrders().get(id).getStatus().getName()), text(executes));
        assertSound(nm, executes, R.raw.default_sound);
    }

    private static void assertSound(NotificationManager nm, Notification notification, int sound) {
        // The channel id is the sound's resource id as a string, so each sound has its own
        // channel, and the channel's sound URI must end in "/raw/" plus that id.
        assertEquals(String.valueOf(sound), notification.getChannelId());
        assertTrue(nm.getNotificationChannel(notification.getChannelId()).getSound().toString().endsWith("/raw/" + sound));
    }

    @Test
    public void ordersChangedTogetherEachNotifiedAndCancelledOneLosesItsNotification() {
        MainActivity a = signedIn("+79270000303");
        int first = placeOrder(a, station(), airport());
        int second = placeOrder(a, station(), market());
        // both change before the app asks for its orders again: one refresh brings both
        synchronized (stub) {
            stub.setOrderStatus(first, "inway");
            stub.setOrderStatus(second, "nearcustomer");
        }
        waitFor("both statuses", () -> "inway".equals(Collections.me().getActiveOrders().get(first).getStatus().getID())
                && "nearcustomer".equals(Collections.me().getActiveOrders().get(second).getStatus().getID()));
        idle();
        NotificationManager nm = notifications();
        for (int id : new int[]{first, second}) {
            assertEquals(a.getString(R.string.main_order_status, id, Collections.me().getActiveOrders().get(id).getStatus().getName()),
                    text(shadowOf(nm).getNotification(id)));
        }

        // the dispatcher cancels one: its status notification goes with it
        stub.setOrderStatus(second, "cancelled");
        // A cancelled order leaves the active orders, so the lookup by its id gives null.
        waitFor("cancelled order gone", () -> Collections.me().getActiveOrders().get(second) == null);
        idle();
        // Only the cancelled order's notification is removed; the first order's stays.
        assertNull(shadowOf(nm).getNotification(second));
        assertNotNull(shadowOf(nm).getNotification(first));
    }

    @Test
    public void lostPushConnectionFallsBackToPollingOrders() {
        String phone = "+79270000302";
        MainActivity a = signedIn(phone);
        int id = placeOrder(a, station(), airport());
        awaitPushedNews(a, phone);
        // With push connections gone, the later status change can only reach the app by polling,
        // which the wait below proves.
        stub.dropPushConnections();
        stub.setOrderStatus(id, "execute");
        waitFor("status by polling", () -> "execute".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        waitFor("card status", () -> text(a, R.id.tv_status).equals(shownStatus(a, id)));
    }
}
