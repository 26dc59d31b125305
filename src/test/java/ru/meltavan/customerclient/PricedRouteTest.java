package ru.meltavan.customerclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import stubserver.TaxiServerStub;

/** Base of the order option / registration tests: the order being made starts plain, tariffs are tapped as a user taps them. */
public abstract class PricedRouteTest extends AppTest {

    @Before
    @After
    public void resetOrderBeingMade() {
        // the app's singletons outlive one test: start plain, leave nothing behind for the next
        _Order order = _OrderRegistrator.me().getOrder();
        order.setRush(false);
        order.setDateTime(null);
        order.setSpecs(new ArrayList<>());
        OrderRegistrationHelper.getInstance().setOrdersMode(OrdersMode.WorkWithoutActiveOrder);
        OrderRegistrationHelper.getInstance().setLastTarrifsPrice(-1);
        MainActivity.calculateObject = null;
        MainActivity.lastDriversQuery = 0;
        BaseActivity.isNeedToCashToDriver = false;
        MenuOptionsFragment.getInstance().lastTarrifs = new ArrayList<>();
    }

    static MenuOptionsFragment menu() {
        return MenuOptionsFragment.getInstance();
    }

    /** Pickup and destination set, waits for the tariffs with prices. */
    protected static List<NewTarrif> pricedRoute(MainActivity activity) {
        setRoute(activity);
        waitFor("priced tariffs", () -> !menu().getLastTarrifs().isEmpty()
                && menu().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER);
        return menu().getLastTarrifs();
    }

    /** Waits for the tariffs to come again with another price of the first one; returns the new first price. */
    protected static double newPrice(double old) {
        waitFor("recalculated price", () -> !menu().getLastTarrifs().isEmpty() && menu().getLastTarrifs().get(0).getCost() != old);
        return menu().getLastTarrifs().get(0).getCost();
    }

    /** Taps the tariff row at position in rv_tarrifs. */
    protected static void tapTariff(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_tarrifs);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for the order the server registered after count earlier ones to be among the app's active orders. */
    protected TaxiServerStub.Order registered(int count) {
        waitFor("registered order", () -> stub.orders().size() > count
                && Collections.me().getActiveOrders().get(stub.orders().get(count).id) != null);
        return stub.orders().get(count);
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
