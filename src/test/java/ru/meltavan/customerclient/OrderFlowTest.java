package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.active_orders_activity.HelperOrderNotification;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrdersHelper;
import ru.meltavan.customerclient.activitys.main_2.helpers.FreeDriverInforrmationHelper;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;

/** Base of the order tests: a signed-in main screen, orders placed through the app as a user places them. */
public abstract class OrderFlowTest extends AppTest {

    @Before
    public void resetOrderState() throws Exception {
        // the app's singletons outlive one test; a new stand-in numbers its orders from the start again,
        // and the times kept are wall-clock ones of the previous test
        ActiveOrdersHelper helper = ActiveOrdersHelper.Companion.getInstance();
        helper.getActiveOrders().clear();
        helper.setLastGetDriverPhotoTimeRequest(0);
        OrderRegistrationHelper.getInstance().setOrdersMode(OrdersMode.WorkWithoutActiveOrder);
        MainActivity.lastDriversQuery = 0;
        ((Map<?, ?>) field(HelperOrderNotification.class, "mapOrders").get(HelperOrderNotification.getInstance())).clear();
        field(FreeDriverInforrmationHelper.class, "isRunningTimer").set(null, false);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected MainActivity signedIn(String phone) {
        MainActivity activity = startMain();
        signIn(activity, phone);
        return activity;
    }

    static _Point station() {
        return new _Point(_Point.Type.NOMINATIM, "Вокзал", "Россия", "Самара", "Комсомольская площадь", "1", "", 53.1869, 50.1238);
    }

    static _Point market() {
        return new _Point(_Point.Type.NOMINATIM, "Рынок", "Россия", "Самара", "Галактионовская улица", "94", "", 53.1936, 50.1099);
    }

    static _Point airport() {
        return new _Point(_Point.Type.NOMINATIM, "Аэропорт", "Россия", "Самара", "", "", "Аэропорт Курумоч", 53.5049, 50.1643);
    }

    /** Sets the route, waits for the priced tariffs, taps the first one; returns the id of the order the server registered. */
    protected int placeOrder(MainActivity activity, _Point... points) {
        // refreshes of the orders started before (sign-in, pushes: 500 ms later) answer first: an answer older
        // than the new order would replace the app's list without it (onOrdersUpdateChanges takes any answer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("orders refreshed", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        _Order.Route route = _OrderRegistrator.me().getOrder().getRoute();
        route.getPoints().clear();
        for (int i = 0; i < points.length; i++) route.setPoint(i, points[i]);
        MenuOptionsFragment menu = MenuOptionsFragment.getInstance();
        menu.getLastTarrifs().clear();
        activity.updateRoutePoints();
        waitFor("tariffs", () -> !menu.getLastTarrifs().isEmpty()
                && menu.tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER);
        int before = stub.orders().size();
        PricedRouteTest.tapTariff(activity, 0);
        waitFor("registered order", () -> stub.orders().size() > before
                && Collections.me().getActiveOrders().get(stub.orders().get(before).id) != null);
        int id = stub.orders().get(before).id;
        assertEquals(points.length, stub.order(id).points.size());
        return id;
    }

    /** The order's status as the card shows it: cut to the length the screen width allows. */
    static String shownStatus(Activity activity, int orderId) {
        String name = Collections.me().getActiveOrders().get(orderId).getStatus().getName();
        TextView status = activity.findViewById(R.id.tv_status);
        return name.substring(0, Math.min(name.length(), ((InputFilter.LengthFilter) status.getFilters()[0]).getMax()));
    }

    /** The row of a list at position, bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts a list shows in the given view of each row. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i), textId));
        return texts;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
