package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;

/** Jobs 10 and 11: SignalR commands (news, order status), notifications with their sounds, polling when the push is lost. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest extends OrderFlowTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The connection comes up in the background: news is pushed until the first one is notified. */
    private void awaitPushedNews(MainActivity a, String phone) {
        NotificationManager nm = notifications();
        String news = a.getString(R.string.main_news, "Скидка выходного дня");
        waitFor("news by push", () -> {
            if (news.equals(text(shadowOf(nm).getNotification(1)))) return true;
            stub.sendCommand(stub.customer(phone).userKey, "SendNews", "{\"Type\":\"Скидка выходного дня\"}");
            return false;
        });
    }

    @Test
    public void pushedNewsAndStatusesNotifyWithTheirSounds() {
        String phone = "+79270000301";
        MainActivity a = signedIn(phone);
        int id = placeOrder(a, station(), airport());
        NotificationManager nm = notifications();

        awaitPushedNews(a, phone);

        stub.setOrderStatus(id, "driverwaitcustomer");
        waitFor("status by push", () -> "driverwaitcustomer".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        waitFor("card status", () -> text(a, R.id.tv_status).equals(shownStatus(a, id)));
        Notification waits = shadowOf(nm).getNotification(id);
        assertEquals(a.getString(R.string.main_driver_wait), text(waits));
        assertSound(nm, waits, R.raw.driver_wait_customer);

        stub.setOrderStatus(id, "execute");
        waitFor("execute by push", () -> "execute".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        idle();
        Notification executes = shadowOf(nm).getNotification(id);
        assertEquals(a.getString(R.string.main_order_status, id, Collections.me().getActiveOrders().get(id).getStatus().getName()), text(executes));
        assertSound(nm, executes, R.raw.default_sound);
    }

    private static void assertSound(NotificationManager nm, Notification notification, int sound) {
        assertEquals(String.valueOf(sound), notification.getChannelId());
        assertTrue(nm.getNotificationChannel(notification.getChannelId()).getSound().toString().endsWith("/raw/" + sound));
    }

    @Test
    public void lostPushConnectionFallsBackToPollingOrders() {
        String phone = "+79270000302";
        MainActivity a = signedIn(phone);
        int id = placeOrder(a, station(), airport());
        awaitPushedNews(a, phone);
        stub.dropPushConnections();
        stub.setOrderStatus(id, "execute");
        waitFor("status by polling", () -> "execute".equals(Collections.me().getActiveOrders().get(id).getStatus().getID()));
        waitFor("card status", () -> text(a, R.id.tv_status).equals(shownStatus(a, id)));
    }
}
