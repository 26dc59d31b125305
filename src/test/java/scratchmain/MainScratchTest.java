package scratchmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import stubserver.TaxiServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainScratchTest {
    TaxiServerStub stub;

    @Before public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        stub = TaxiServerStub.start(0);
        Prefs.setValue("SERVER_URL", "http://127.0.0.1:" + stub.getPort());
    }
    @After public void tearDown() { stub.stop(); }

    void waitFor(String what, BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return;
            Thread.sleep(50);
        }
        android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        fail("timeout: " + what + " last=" + last + " alert=" + (ad == null ? null : shadowOf(ad).getMessage()));
    }

    @Test public void flow() throws Exception {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.map_view));
        TextView from = a.findViewById(R.id.tv_address_from);
        assertNotNull(from);
        // sign in
        a.findViewById(R.id.ibtn_menu).performClick();
        a.onMainMenuItemClick(R.id.menu_sign_in);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_registration_phone)).setText("+79270000001");
        Button next = d.findViewById(R.id.btn_registration_next);
        next.performClick();
        waitFor("code", () -> d.findViewById(R.id.et_registration_code).getVisibility() == View.VISIBLE);
        ((EditText) d.findViewById(R.id.et_registration_code)).setText(stub.getActivationCode("+79270000001"));
        next.performClick();
        waitFor("auth", () -> App.isAuth);
        System.out.println("USER " + Collections.me().getUser().getID() + " key " + Prefs.getString("USER_AUTH_KEY"));
        // route
        _OrderRegistrator.me().getOrder().getRoute().setPoint(0, new _Point(_Point.Type.NOMINATIM, "Вокзал", "", "Самара", "Комсомольская площадь", "1", "", 53.1869, 50.1238));
        _OrderRegistrator.me().getOrder().getRoute().setPoint(1, new _Point(_Point.Type.NOMINATIM, "Аэропорт", "", "Самара", "", "", "Аэропорт", 53.5049, 50.1643));
        a.updateRoutePoints();
        waitFor("tariffs", () -> MenuOptionsFragment.getInstance().getLastTarrifs().size() > 0);
        System.out.println("FROM " + from.getText() + " TO " + ((TextView) a.findViewById(R.id.tv_address_to)).getText()
            + " road " + ((TextView) a.findViewById(R.id.tv_road_distance)).getText() + " / " + ((TextView) a.findViewById(R.id.tv_road_time)).getText()
            + " type " + MenuOptionsFragment.getInstance().tariiffsTypeOfView);
        a.getEventsListener().registerOrder(MenuOptionsFragment.getInstance().getLastTarrifs().get(0));
        waitFor("order", () -> !Collections.me().getActiveOrders().isEmptyOrders());
        int id = Collections.me().getActiveOrders().getAllOrders().get(0).getID();
        System.out.println("ORDER " + id);
        stub.setOrderStatus(id, "execute");
        waitFor("execute", () -> "execute".equals(Collections.me().getActiveOrders().getAllOrders().get(0).getStatus().getID()));
        stub.setOrderStatus(id, "finished");
        waitFor("rating", () -> {
            Intent i;
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                System.out.println("STARTED " + i);
                if (i.getComponent() != null && i.getComponent().getClassName().contains("Rating")) return true;
            }
            return false;
        });
        System.out.println("DONE");
    }
}
