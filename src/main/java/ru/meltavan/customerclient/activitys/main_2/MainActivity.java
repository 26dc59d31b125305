/*
 * Runs the main screen, which shows a map fragment chosen from Prefs and the MenuOptionsFragment
 * bottom panel; both report user actions through mEventsListener, which forwards them to this
 * activity's own methods. Route points live in _OrderRegistrator's order: changing them redraws
 * markers, builds a road through the new or old routing API and starts a cost calculation, whose
 * tariffs come back through showTariffs. calculateObject holds the last cost request, and order
 * options rewrite it and send it again. After login, onUserAuthorized starts order and auction
 * monitoring and the SignalR worker, with 10-second polling as a fallback, and onUserSignOut
 * undoes that work. onOrdersUpdateChanges compares each update with the previous one to raise
 * status notifications and open driver rating.
 */
package ru.meltavan.customerclient.activitys.main_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.squareup.otto.Subscribe;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.AdressesStore;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.NameId;
import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Phone;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.NewDataSharing._Tariff;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.NewDataSharing.servers_objects.TarriffsJson;
import ru.meltavan.customerclient.NewDataSharing.servers_objects._CalcCostObjectJson;
import ru.meltavan.customerclient.Otto.SediBus;
import ru.meltavan.customerclient.Otto.events.HeaderUpdateEvent;
import ru.meltavan.customerclient.Otto.events.UserSignOutEvent;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.active_orders_activity.HelperOrderNotification;
import ru.meltavan.customerclient.activitys.bonus_user_info.BonusInformationActivity;
import ru.meltavan.customerclient.activitys.driver_rating.WebDriverRatingWithDonationsActivity;
import ru.meltavan.customerclient.activitys.loyalty_activity.LoyaltyActivity;
import ru.meltavan.customerclient.activitys.main_2.fragments.GoogleMapFragment;
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment;
import ru.meltavan.customerclient.activitys.main_2.fragments.OSRMMapFragment;
import ru.meltavan.customerclient.activitys.main_2.fragments.YandexMapFragment;
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrder;
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrdersHelper;
import ru.meltavan.customerclient.activitys.main_2.helpers.FreeDriverInforrmationHelper;
import ru.meltavan.customerclient.activitys.main_2.helpers.RoadBuilderKt;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.CommandsExecutor;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IDriverInformationListener;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IUpdateGroupDataUI;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.ShowTarriffsListener;
import ru.meltavan.customerclient.activitys.main_2.maps.CommonMapManager;
import ru.meltavan.customerclient.activitys.partner_program.InvitationManager;
import ru.meltavan.customerclient.activitys.partner_program.PartnerProgramActivity;
import ru.meltavan.customerclient.activitys.tender_activity.WebActivityTenderOrders;
import ru.meltavan.customerclient.activitys.user_profile.ProfileActivity;
import ru.meltavan.customerclient.background_services.CommandsHandler;
import ru.meltavan.customerclient.background_services.WebSocketWorker;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Bourse.IBourseMonitoringListener;
import ru.meltavan.customerclient.classes.Bourse._Auction;
import ru.meltavan.customerclient.classes.Customer.Balance;
import ru.meltavan.customerclient.classes.Customer.CustomerManagerKt;
import ru.meltavan.customerclient.classes.GeoLocation.LocationService;
import ru.meltavan.customerclient.classes.GeoLocation.road.Road;
import ru.meltavan.customerclient.classes.GeoLocation.road.SediOsmrManager;
import ru.meltavan.customerclient.classes.Helpers.AppPermissionHelper;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.classes.Orders.ActiveOrdersMonitoring;
import ru.meltavan.customerclient.classes.Orders.IOrderMonitoringListener;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.CommonUtilsKt;
import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper;
import ru.meltavan.customerclient.common.GeoTools.GeoTools;
import ru.meltavan.customerclient.common.LINQ.QueryList;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;
import ru.meltavan.customerclient.common.NotificatorManager;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.common.UtilsKt;
import ru.meltavan.customerclient.custom.ui.Icon;
import ru.meltavan.customerclient.data.AddressInfo;
import ru.meltavan.customerclient.data.Contact;
import ru.meltavan.customerclient.dialogs.AddressesDialog;
import ru.meltavan.customerclient.dialogs.CallToPhoneDialog;
import ru.meltavan.customerclient.dialogs.DiscountDialog;
import ru.meltavan.customerclient.dialogs.ShowPhotoPreview;
import ru.meltavan.customerclient.enums.OrderStatuses;
import ru.meltavan.customerclient.fragments.InvitationsFragment;
import ru.meltavan.customerclient.fragments.PreEditingSendFragment;
import ru.meltavan.customerclient.fragments.ProfileFragment;
import ru.meltavan.customerclient.fragments.input_address_panel.InputAddressPanelFragment;
import ru.meltavan.customerclient.interactors.FirebaseKeysPrefs;

/**
 * Главный экран: карта, маршрут и стоимость, опции и регистрация заказа, активные заказы,
 * свободные машины, меню; связь с сервером (SignalR, опрос заказов, аукционы).
 */
public class MainActivity extends BaseActivity implements IDriverInformationListener, IShareClickListener,
        ShowTarriffsListener, IUpdateGroupDataUI, IOrderMonitoringListener, IBourseMonitoringListener,
        ActiveOrdersHelper.ActiveOrdersViewStateHandlerCallback {

    /**
     * События карты и нижней панели (MenuOptionsFragment). Реализует mEventsListener: класс не может
     * реализовать собственный вложенный интерфейс.
     */
    public interface EventsListener {
        /**
         * Called by the map fragment once its map can take points; the activity then draws the
         * route markers and asks for free cars.
         */
        void mapReady();
        void menuReady();
        /**
         * Called with the tariff the user tapped in the panel; the activity starts order
         * registration with it.
         */
        void registerOrder(NewTarrif tarrif);
        void rushOrderChecked(boolean isChecked);
        void timeClicked();
        void specsClicked();
        void showOptions();
        void showInfo();
        void cashToDriverCallback(boolean isChecked);
        void shareApp();
        void loyality();
        void findMe();
        void showOrders();
        void showMenu();
    }

    /** Подписчик на режим работы с заказами (OrderRegistrationHelper.subscribe). */
    public interface OrdersModeSubscriber {
        void notifyValue(OrdersMode ordersMode);
    }

    /**
     * Both static references are set together in onCreate and onResume. onDestroy clears them only
     * if they still point at the instance being destroyed.
     */
    public static MainActivity Instance;
    public static MainActivity MainActivityInstance;
    /** Последний запрос расчёта стоимости; опции заказа меняют его и отправляют снова. */
    public static _CalcCostObjectJson calculateObject;
    /** Время последнего запроса свободных машин, секунды. */
    public static long lastDriversQuery = 0;
    /** После оценки водителя: прошлая точка подачи больше не нужна. */
    public static boolean removeFirstAdress = false;

    /**
     * Seconds. The drivers task multiplies this by 1000 to get a 15000 ms repeat delay, and
     * getDifferencesDriversInQueryInTime uses it as its threshold.
     */
    private static final long DRIVERS_QUERY_INTERVAL = 15;
    /**
     * Milliseconds between polls of active orders; used only when startOrdersPolling has switched
     * polling on.
     */
    private static final long ORDERS_POLLING_INTERVAL_MS = 10000;
    /**
     * Unique work name. Because it is enqueued with ExistingWorkPolicy.KEEP, a second enqueue
     * while a request of this name is still pending or running is ignored by WorkManager.
     */
    private static final String WEB_SOCKET_WORK = "WebSocketWorker";
    /**
     * The same pattern both formats the picked time and parses it back in setOrderTime, so the two
     * steps always agree.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The index order must match the names array in showMapChoice, because the chosen index is
     * used directly into this array.
     */
    private static final String[] MAP_PREFS = {"OSRM", "Google", "Yandex"};
    /**
     * Marker icons for the first ten route points, by position. drawRoutePoints gives any later
     * point the generic place icon.
     */
    private static final int[] POINT_ICONS = {R.drawable.ic_map_1, R.drawable.ic_map_2, R.drawable.ic_map_3,
            R.drawable.ic_map_4, R.drawable.ic_map_5, R.drawable.ic_map_6, R.drawable.ic_map_7,
            R.drawable.ic_map_8, R.drawable.ic_map_9, R.drawable.ic_map_10};

    /**
     * Created in onCreate. requestRoad asks it on every call whether the new routing API is in
     * use, and passes it to the road builders.
     */
    public SediOsmrManager sediOsmrManager;

    /**
     * Bound to the main looper, so both periodic tasks run on the UI thread. onDestroy removes
     * every pending callback on it at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives every SignalR command after onSocketCommand has turned it into JSON.
     */
    private final CommandsHandler mCommandsHandler = new CommandsHandler();
    /**
     * Order IDs seen in the previous update. notifyOrderChanges compares against them to find
     * orders that have disappeared, then replaces the list with the current IDs.
     */
    private ArrayList<Integer> mKnownOrderIds = new ArrayList<>();
    /** Тариф, выбранный до входа: заказ оформляется, когда после входа придут новые цены. */
    private int mPendingTariffId = -1;
    /**
     * Guards startOrdersPolling so the polling task is posted only once; onUserSignOut resets it.
     */
    private boolean mOrdersPolling;
    /**
     * Null until bindRouteAddresses runs; refreshRouteAddresses checks for that and does nothing
     * before it.
     */
    private TextView mTvAddressFrom;
    private TextView mTvAddressTo;
    /** Меню, открытое кнопкой ibtn_menu (его шапка обновляется по событиям SediBus). */
    private Menu mMenu;

    /**
     * Most methods delegate to the activity method of the same name. Share and loyalty are handled
     * inline.
     */
    private final EventsListener mEventsListener = new EventsListener() {
        @Override public void mapReady() { MainActivity.this.mapReady(); }
        @Override public void menuReady() { MainActivity.this.menuReady(); }
        @Override public void registerOrder(NewTarrif tarrif) { MainActivity.this.registerOrder(tarrif); }
        @Override public void rushOrderChecked(boolean isChecked) { MainActivity.this.rushOrderChecked(isChecked); }
        @Override public void timeClicked() { MainActivity.this.timeClicked(); }
        @Override public void specsClicked() { MainActivity.this.specsClicked(); }
        @Override public void showOptions() { MainActivity.this.showOptions(); }
        @Override public void showInfo() { MainActivity.this.showInfo(); }
        @Override public void cashToDriverCallback(boolean isChecked) { MainActivity.this.cashToDriverCallback(isChecked); }
        @Override public void shareApp() { showShareApps(); }
        @Override public void loyality() { startActivity(LoyaltyActivity.getIntent(MainActivity.this)); }
        @Override public void findMe() { MainActivity.this.findMe(); }
        @Override public void showOrders() { MainActivity.this.showOrders(); }
        @Override public void showMenu() { MainActivity.this.showMenu(); }
    };

    /**
     * Re-posts itself after each run, so it repeats every 15 s once started. onResume starts it
     * and onPause removes it, so it runs only while the screen is resumed.
     */
    private final Runnable mFreeDriversTask = new Runnable() {
        @Override
        public void run() {
            // The search centre is worked out again on each run, so a new pickup point takes
            // effect on the next tick.
            FreeDriverInforrmationHelper.Instance.showFreeDrivers(MainActivity.this, driversCenter());
            mHandler.postDelayed(this, DRIVERS_QUERY_INTERVAL * 1000);
        }
    };

    /**
     * Posted only by startOrdersPolling. It keeps rescheduling even when the user is not logged in
     * and simply skips the request, until onUserSignOut or onDestroy removes it.
     */
    private final Runnable mOrdersPollingTask = new Runnable() {
        @Override
        public void run() {
            if (App.isAuth) ActiveOrdersMonitoring.getInstance().updateActiveOrders();
            mHandler.postDelayed(this, ORDERS_POLLING_INTERVAL_MS);
        }
    };

    /**
     * Секунды с последнего запроса свободных машин, если пора спросить снова; 0 — показать прежний список.
     */
    public static long getDifferencesDriversInQueryInTime() {
        // Example: with lastDriversQuery = 1000, a clock of 1010 gives 10, which is below 15, so 0
        // is returned; a clock of 1020 returns 20. While lastDriversQuery is still 0 the
        // difference is the whole epoch time, so a first query is always due.
        long difference = System.currentTimeMillis() / 1000 - lastDriversQuery;
        return difference >= DRIVERS_QUERY_INTERVAL ? difference : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the static references already point at this screen while
        // the base class initializes.
        Instance = this;
        MainActivityInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sediOsmrManager = new SediOsmrManager(this);

        // The executor gets the activity and also observes its lifecycle from here on.
        CommandsExecutor.getInstance().bindActivity(this);
        getLifecycle().addObserver(CommandsExecutor.getInstance());

        // The shared registration helper gets this screen as its activity and as the receiver of
        // calculated tariffs; the free-drivers helper subscribes to its orders mode.
        OrderRegistrationHelper registrationHelper = OrderRegistrationHelper.getInstance();
        registrationHelper.setActivity(this);
        registrationHelper.setShowTarriffsListener(this);
        registrationHelper.subscribe(FreeDriverInforrmationHelper.Instance);
        // Collapse, expand, switch and hide events of the active-orders sheet come back to this
        // activity through the ActiveOrdersHelper callback.
        ActiveOrdersHelper.Companion.getInstance().onBindViewStateListener(this);

        // The panel receives the listener before it is attached; the map fragment receives it
        // inside createMapFragment. Both are placed in a single transaction.
        MenuOptionsFragment menuOptions = MenuOptionsFragment.getInstance();
        menuOptions.setEventsListenerCallback(mEventsListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_map, createMapFragment())
                .replace(R.id.fl_menu_options, menuOptions)
                .commit();

        // A session that App has already restored goes straight to the authorized setup; otherwise
        // that setup waits for login.
        if (App.isAuth) onUserAuthorized();
    }

    /** Пока экран виден, он слушает SediBus: баланс и иконку для шапки меню, выход. */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so balance, header and sign-out events reach
        // the screen only while it is started.
        SediBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        SediBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken back on every resume, so the static references point at the visible instance again
        // even if another instance changed them meanwhile.
        Instance = this;
        MainActivityInstance = this;
        InvitationManager.getInstance().setContext(this);
        if (!isShowLocationPermissions()) AppPermissionHelper.requestLocationPermitionIfNeeds(this);
        // The flag is used only once: it is reset first, then the old pickup point (index 0) is
        // dropped and the route is redrawn and recalculated.
        if (removeFirstAdress) {
            removeFirstAdress = false;
            QueryList<_Point> points = _OrderRegistrator.me().getOrder().getRoute().getPoints();
            if (!points.isEmpty()) points.remove(0);
            updateRoutePoints();
        }
        if (App.isAuth) {
            // Balance and active orders are refreshed on each return to the screen while logged
            // in.
            CustomerManagerKt.updateBalance(this, false, null);
            ActiveOrdersMonitoring.getInstance().updateActiveOrders();
        }
        // post runs the first drivers refresh right away; after that the task keeps itself going.
        mHandler.post(mFreeDriversTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mFreeDriversTask);
        // The map centre is saved only for the OSRM map. It is stored as a Gson JSON GeoPoint
        // under USER_LAST_GEOPOINT.
        LatLng center = CommonMapManager.getInstance().getServiceType() == CommonMapManager.ServiceType.OSRM
                ? CommonMapManager.getInstance().getMapCenter() : null;
        if (center != null) {
            Prefs.setValue("USER_LAST_GEOPOINT", new Gson().toJson(new GeoPoint(center.latitude, center.longitude)));
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every runnable, which stops both the drivers loop and the orders
        // polling loop.
        mHandler.removeCallbacksAndMessages(null);
        stopOrdersMonitoring();
        // The socket is dropped only when the activity is really finishing, not when it is
        // recreated after a configuration change.
        if (isFinishing()) WebSocketWorker.Companion.setConnected(false);
        // A newer instance may already own the static references; this check keeps it from
        // clearing them.
        if (MainActivityInstance == this) {
            MainActivityInstance = null;
            Instance = null;
        }
        super.onDestroy();
    }

    // ---------- вход и связь с сервером ----------

    /**
     * Пользователь вошёл (восстановление сессии в App или окно входа): заказы, аукционы, SignalR,
     * карты, баланс, телефоны диспетчера и цены для него.
     */
    public void onUserAuthorized() {
        ActiveOrdersMonitoring monitoring = ActiveOrdersMonitoring.getInstance();
        // Both listener roles are added before updateActiveOrders, so the first answer already
        // reaches this screen.
        monitoring.addListener((IOrderMonitoringListener) this);
        monitoring.addListener((IBourseMonitoringListener) this);
        monitoring.updateActiveOrders();
        startWebSocket();
        // After the payment cards update, applyCashToDriverChoice replays a cashless choice the
        // user made before logging in.
        Collections.me().getPaymentCards().update(this, false, this::applyCashToDriverChoice);
        CustomerManagerKt.updateBalance(this, false, null);
        UtilsKt.getDispacherPhones();
        // Recalculates only if a cost request already exists, so prices change to the logged-in
        // user's rates.
        recalculateCost();
        FreeDriverInforrmationHelper.Instance.showFreeDrivers(this, driversCenter());
    }

    /** Экран больше не слушает заказы и аукционы, их опрос остановлен. */
    private void stopOrdersMonitoring() {
        ActiveOrdersMonitoring monitoring = ActiveOrdersMonitoring.getInstance();
        // Removes both roles that onUserAuthorized added, then stops the monitoring.
        monitoring.removeListener((IOrderMonitoringListener) this);
        monitoring.removeListener((IBourseMonitoringListener) this);
        monitoring.stopMonitoring();
    }

    /** Выход из меню: работа, начатая в onUserAuthorized, останавливается, экран — как без входа. */
    @Subscribe
    public void onUserSignOut(UserSignOutEvent event) {
        // Work started at login is stopped, and the UI is then cleared by feeding empty lists to
        // the normal handlers. The empty orders update hides the orders sheet and sets the
        // WorkWithoutActiveOrder mode.
        stopOrdersMonitoring();
        WebSocketWorker.Companion.setConnected(false);
        mHandler.removeCallbacks(mOrdersPollingTask);
        mOrdersPolling = false;
        FreeDriverInforrmationHelper.Instance.clearFreeDrivers();
        // An empty list clears the car markers; with only a pickup point it also hides the
        // road-info block.
        updateDrivers(new ArrayList<>());
        mKnownOrderIds.clear();
        updateActiveBourse(new ArrayList<>());
        onOrdersUpdateChanges(new QueryList<>());
    }

    @Override
    protected void onRegistrationCancelled() {
        // Forgets the tariff picked before login, so a later tariff result will not register an
        // order.
        mPendingTariffId = -1;
    }

    /** Пользователь до входа выбрал оплату не наличными: после входа выбор повторяется. */
    private void applyCashToDriverChoice() {
        // The flag is cleared before the click so the replay happens only once. The click goes
        // through the checkbox's normal handling, the same as a user tap.
        if (!isNeedToCashToDriver || MenuOptionsFragment.cb_cashless_to_driver == null) return;
        isNeedToCashToDriver = false;
        MenuOptionsFragment.cb_cashless_to_driver.performClick();
    }

    private void startWebSocket() {
        // The worker may call back off the main thread, so both the command listener and the
        // polling request are moved to the UI thread.
        WebSocketWorker.Companion.setSocketListener((command, data) ->
                AsyncAction.runInMainThread(() -> onSocketCommand(command, data)));
        WebSocketWorker.Companion.setGetOrdersAction(() -> AsyncAction.runInMainThread(this::startOrdersPolling));
        // setConnected(true) runs in the background. On success the worker is enqueued as unique
        // work; on failure the error is logged and order polling starts instead.
        AsyncAction.run(() -> {
            WebSocketWorker.Companion.setConnected(true);
            return true;
        }, new IActionFeedback<Boolean>() {
            @Override
            public void onResponse(Boolean connected) {
                WorkManager.getInstance(MainActivity.this).enqueueUniqueWork(WEB_SOCKET_WORK, ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(WebSocketWorker.class).build());
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.log(e);
                startOrdersPolling();
            }
        });
    }

    /** Команда сервера по SignalR: (имя, данные JSON) → CommandsHandler. */
    public void onSocketCommand(String command, String data) {
        // The command name is wrapped as a JsonPrimitive and the data is parsed with Gson's
        // JsonParser, which throws on malformed JSON.
        mCommandsHandler.receive(new JsonPrimitive(command), JsonParser.parseString(data));
    }

    /** Без SignalR заказы опрашиваются сервером каждые 10 с. */
    private void startOrdersPolling() {
        // Repeated calls, whether from the worker or from a connect failure, post the task only
        // once.
        if (mOrdersPolling) return;
        mOrdersPolling = true;
        mHandler.post(mOrdersPollingTask);
    }

    @Override
    public void updateGroupDataUI() {
        // Works only once the panel has created its cashless checkbox.
        if (MenuOptionsFragment.cb_cashless_to_driver != null) MenuOptionsFragment.getInstance().updateGroupUI();
    }

    // ---------- карта ----------

    /** Фрагмент карты по Prefs DEFAULT_MAP: "OSRM" (по умолчанию), "Google", "Yandex". */
    private Fragment createMapFragment() {
        // Each branch sets the map service type before returning the fragment, so CommonMapManager
        // addresses the right map. Any other value, including a missing one, selects OSRM.
        String map = Prefs.getString("DEFAULT_MAP");
        CommonMapManager manager = CommonMapManager.getInstance();
        if ("Google".equals(map)) {
            manager.setServiceType(CommonMapManager.ServiceType.GOOGLE);
            GoogleMapFragment fragment = GoogleMapFragment.getInstance();
            fragment.setEventsListener(mEventsListener);
            return fragment;
        }
        if ("Yandex".equals(map)) {
            manager.setServiceType(CommonMapManager.ServiceType.YANDEX);
            YandexMapFragment fragment = YandexMapFragment.getInstance();
            fragment.setEventsListener(mEventsListener);
            return fragment;
        }
        manager.setServiceType(CommonMapManager.ServiceType.OSRM);
        OSRMMapFragment fragment = OSRMMapFragment.getInstance();
        fragment.setEventsListener(mEventsListener);
        return fragment;
    }

    public void mapReady() {
        drawRoutePoints();
        FreeDriverInforrmationHelper.Instance.showFreeDrivers(this, driversCenter());
    }

    public void menuReady() {
        // Called when the bottom panel is ready: binds the address views and the pin, and sizes
        // the orders sheet.
        bindRouteAddresses();
        bindMapPin();
        FrameLayout container = findViewById(R.id.fl_menu_options);
        // post delays prepareSize until the container has been laid out and has its size.
        container.post(() -> ActiveOrdersHelper.Companion.getInstance().prepareSize(container));
        // The "show orders" button appears only when there are active orders and the sheet is not
        // already open.
        if (!Collections.me().getActiveOrders().isEmptyOrders() && !isOrdersSheetShown()) {
            setVisibility(MenuOptionsFragment.textViewShowOrders, View.VISIBLE);
        }
    }

    /** Значок map_pin карты (у каждой карты свой) ставит точку подачи. */
    private void bindMapPin() {
        View pin = findViewById(R.id.map_pin);
        // Not every map layout has the pin, so a missing view is skipped.
        if (pin != null) pin.setOnClickListener(v -> setPickupFromMapCenter());
    }

    /** Адреса маршрута в ll_address панели; нажатие открывает ввод адреса. */
    private void bindRouteAddresses() {
        LinearLayout container = MenuOptionsFragment.ll_addresses;
        if (container == null) return;
        // The address layout is inflated only once, so repeated menuReady calls reuse the existing
        // views.
        if (container.findViewById(R.id.tv_address_from) == null) {
            getLayoutInflater().inflate(R.layout.main_route_addresses, container, true);
        }
        mTvAddressFrom = container.findViewById(R.id.tv_address_from);
        mTvAddressTo = container.findViewById(R.id.tv_address_to);
        mTvAddressFrom.setOnClickListener(v -> showInputAddressPanel(0));
        mTvAddressTo.setOnClickListener(v -> showInputAddressPanel(1));
        refreshRouteAddresses();
    }

    /** Панель ввода адреса для точки pointIndex (0 — подача, 1 — назначение). */
    public void showInputAddressPanel(int pointIndex) {
        // Clamped to the number of points. With no points, index 1 becomes 0, so the first point
        // is edited; with one point, index 1 stays 1, which points just past the end.
        int index = Math.min(pointIndex, _OrderRegistrator.me().getOrder().getRoute().getPoints().size());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_input_address, InputAddressPanelFragment.newInstance(index))
                .addToBackStack(null)
                .commit();
    }

    /** Точка подачи — центр карты под значком map_pin. */
    public void setPickupFromMapCenter() {
        LatLng center = CommonMapManager.getInstance().getMapCenter();
        if (center == null) return;
        String name = getString(R.string.main_map_point);
        // Locale.US keeps a dot as the decimal separator, and five decimals are printed, for
        // example "name (55.75580, 37.61730)".
        String description = String.format(Locale.US, "%s (%.5f, %.5f)", name, center.latitude, center.longitude);
        // Replaces point 0, the pickup, with a point at the map centre.
        _OrderRegistrator.me().getOrder().getRoute().setPoint(0,
                new _Point(_Point.Type.NOMINATIM, description, "", "", "", "", name, center.latitude, center.longitude));
        updateRoutePoints();
    }

    /** Точки маршрута изменились: маркеры, адреса, затем маршрут и стоимость, машины у точки подачи. */
    public void updateRoutePoints() {
        // цены прежнего маршрута скрыты, а его расчёт забыт до нового расчёта
        calculateObject = null;
        // Prices of the old route are hidden by re-showing the last tariffs in HIDE_PRICE mode.
        // Building the road then starts a new cost calculation.
        MenuOptionsFragment.getInstance().tarrifsTypeOfView = TarrifRepositoryAdapter.TypeOfView.HIDE_PRICE;
        showLastTarrifs();
        drawRoutePoints();
        buildRouteRoad(false);
        FreeDriverInforrmationHelper.Instance.showFreeDrivers(this, driversCenter());
    }

    private void drawRoutePoints() {
        QueryList<_Point> points = _OrderRegistrator.me().getOrder().getRoute().getPoints();
        AdressesStore store = AdressesStore.getInstance();
        CommonMapManager map = CommonMapManager.getInstance();
        // Both the store and the map are cleared and refilled in the same loop, so the store's
        // indices match the route positions.
        store.clearPoints();
        map.clearPoints();
        for (int i = 0; i < points.size(); i++) {
            store.addPoint(i, points.get(i));
            // Example: with 12 points, indices 10 and 11 are past the ten-icon table and get
            // ic_place_24dp.
            store.addIcon(i, i < POINT_ICONS.length ? POINT_ICONS[i] : R.drawable.ic_place_24dp);
            map.addPoint(points.get(i).getLatLong(), store.getIconById(i));
        }
        // The map is redrawn once, after all points have been added.
        map.updateMap();
        refreshRouteAddresses();
    }

    private void refreshRouteAddresses() {
        if (mTvAddressFrom == null) return;
        QueryList<_Point> points = _OrderRegistrator.me().getOrder().getRoute().getPoints();
        // "From" is the first point and "to" is the last one; points in between are not shown.
        // With a single point, "to" is empty.
        mTvAddressFrom.setText(points.size() > 0 ? addressText(points.get(0)) : "");
        mTvAddressTo.setText(points.size() > 1 ? addressText(points.get(points.size() - 1)) : "");
    }

    private static String addressText(_Point point) {
        // The point's own text is used first; when it is empty, its address or object is shown
        // instead.
        return TextUtils.isEmpty(point.toString()) ? point.getAddressOrObject() : point.toString();
    }

    private String firstAddress() {
        QueryList<_Point> points = _OrderRegistrator.me().getOrder().getRoute().getPoints();
        return points.isEmpty() ? "" : points.get(0).getAddressOrObject();
    }

    /** Центр поиска машин: точка подачи, без неё — местоположение пользователя. */
    private LatLong driversCenter() {
        QueryList<_Point> points = _OrderRegistrator.me().getOrder().getRoute().getPoints();
        // With no route points this falls back to the user's location, which findMe treats as
        // possibly null.
        return points.isEmpty() ? LocationService.me().getLocation() : points.get(0).getLatLong();
    }

    /**
     * Маршрут через точки заказа: новое API (сервер) или старое (OSRM), как решил sediOsmrManager;
     * результат — в SediRouteFeedback / OsrmRouteFeedback. С одной точкой маршрута нет, а тарифы
     * считаются без цены.
     */
    public void buildRouteRoad(boolean withoutUpdateTarriffs) {
        ArrayList<LatLong> points = new ArrayList<>();
        for (_Point point : _OrderRegistrator.me().getOrder().getRoute().getPoints()) points.add(point.getLatLong());
        // With fewer than two points the road and its info are cleared. With exactly one point,
        // and unless the caller opted out, cost is requested with distance and time 0 and the
        // request is kept in calculateObject.
        if (points.size() < 2) {
            AdressesStore.getInstance().setRoad(null);
            deleteRoad();
            displayRoadInfo(null, null, null, 0, 0);
            if (!points.isEmpty() && !withoutUpdateTarriffs) {
                calculateObject = _OrderRegistrator.me().calculateCostNew(this, points, 0, 0, this);
            }
            return;
        }
        // Both feedbacks are passed, but requestRoad uses only the one that matches the chosen
        // API.
        requestRoad(points, new SediRouteFeedback(this, withoutUpdateTarriffs), new OsrmRouteFeedback(this, withoutUpdateTarriffs));
    }

    /** Маршрут через точки сервером ("новый API") или OSRM; ответ — в обратный вызов выбранного API. */
    private void requestRoad(ArrayList<LatLong> points, IActionFeedback<Road> newApiFeedback,
                             IActionFeedback<org.osmdroid.bonuspack.routing.Road> oldApiFeedback) {
        // Checked on every call, so the API can change between routes.
        if (sediOsmrManager.isUseNewApi()) {
            // The road is fetched in the background and handed to the builder, which reports to
            // newApiFeedback. A failure goes straight to that same feedback.
            AsyncAction.run(() -> RoadBuilderKt.getRoadNewApi(points, sediOsmrManager), new IActionFeedback<Road>() {
                @Override
                public void onResponse(Road road) {
                    RoadBuilderKt.buildRouteRoadNewApi(road, newApiFeedback);
                }

                @Override
                public void onFailure(Exception e) {
                    newApiFeedback.onFailure(e);
                }
            });
        } else {
            // The old-API path has the same structure, using the osmdroid Road type and
            // oldApiFeedback.
            AsyncAction.run(() -> RoadBuilderKt.getRoadOldApi(points, sediOsmrManager), new IActionFeedback<org.osmdroid.bonuspack.routing.Road>() {
                @Override
                public void onResponse(org.osmdroid.bonuspack.routing.Road road) {
                    RoadBuilderKt.buildRouteRoadOldApi(road, oldApiFeedback);
                }

                @Override
                public void onFailure(Exception e) {
                    oldApiFeedback.onFailure(e);
                }
            });
        }
    }

    public void addRoad(ArrayList<LatLong> road) {
        // The road is kept in three places: the store (onCollapsed redraws from it), the order,
        // and the map.
        AdressesStore.getInstance().setRoad(road);
        _OrderRegistrator.me().getOrder().setRoad(road);
        CommonMapManager.getInstance().drawRoad(road);
    }

    public void deleteRoad() {
        // Clears only the order's road and the map drawing. buildRouteRoad clears the store's copy
        // itself before calling this.
        _OrderRegistrator.me().getOrder().setRoad(null);
        CommonMapManager.getInstance().deleteRoad();
    }

    public void centredPolyline(ArrayList<LatLong> road) {
        // Does nothing for a null or empty road; otherwise zooms so the bounding box of every road
        // point is visible.
        if (road == null || road.isEmpty()) return;
        CommonMapManager.getInstance().zoomToBoundingBox(
                BoundingBox.fromGeoPoints(CommonUtilsKt.convertLatLongsToGeoPoints(road)), this);
    }

    /**
     * Расстояние (км) и время (мин) маршрута над картой; без маршрута блок скрыт. Подписи — для
     * маршрута до водителя.
     */
    public void displayRoadInfo(ArrayList<LatLong> road, String distanceLabel, String timeLabel, double distance, double time) {
        LinearLayout roadInfo = MenuOptionsFragment.ll_road_info;
        if (roadInfo == null) return;
        // The block is hidden when there is no road, so passing nulls clears it.
        if (road == null || road.isEmpty()) {
            roadInfo.setVisibility(View.GONE);
            return;
        }
        roadInfo.setVisibility(View.VISIBLE);
        MenuOptionsFragment.tv_road_distance.setText(withLabel(distanceLabel, getString(R.string.main_road_distance, distance)));
        // Distance is passed as is and time is rounded, so 7.6 minutes shows as 8. withLabel adds
        // a label only when one is given, for example "A" and "5" give "A: 5".
        MenuOptionsFragment.tv_road_time.setText(withLabel(timeLabel, getString(R.string.main_road_time, Math.round(time))));
    }

    private static String withLabel(String label, String value) {
        return TextUtils.isEmpty(label) ? value : label + ": " + value;
    }

    /** Маршрут от машины до точки (время подачи ближайшей машины). */
    public void getInfoToNearestCar(LatLng carLocation, LatLong point) {
        // Builds a two-point route from the car to the point and uses feedbacks specific to the
        // driver route.
        ArrayList<LatLong> points = new ArrayList<>(Arrays.asList(new LatLong(carLocation.latitude, carLocation.longitude), point));
        requestRoad(points, new DriverRoadFeedback(this, carLocation, point), new OsrmDriverRoadFeedback(this));
    }

    public void findMe() {
        // Reports whether a location was available. With no location a message is shown; otherwise
        // the map zooms to the user and cars are looked up around them, not around the pickup.
        AppPermissionHelper.requestLocationPermitionIfNeeds(this);
        LatLong location = LocationService.me().getLocation();
        FacebookAnalyticHelper.AddEventGeolocation(location != null);
        if (location == null) {
            MessageBox.show(this, R.string.main_no_location);
            return;
        }
        CommonMapManager.getInstance().zoomTo(location.toLatLng());
        FreeDriverInforrmationHelper.Instance.showFreeDrivers(this, location);
    }

    // ---------- свободные машины (IDriverInformationListener) ----------

    @Override
    public void updateDrivers(ArrayList<_Driver> driversList) {
        CommonMapManager map = CommonMapManager.getInstance();
        map.clearFreeDrivers();
        _Driver nearest = null;
        LatLong center = driversCenter();
        for (_Driver driver : driversList) {
            map.addDriver(driver);
            // The nearest car is the one with the smallest GeoTools distance to the centre; on a
            // tie the earlier car stays. Example: cars 300 m and 120 m away, so the second is
            // chosen.
            if (nearest == null || GeoTools.getDistance(driver.getGeo().toLatLong(), center)
                    < GeoTools.getDistance(nearest.getGeo().toLatLong(), center)) nearest = driver;
        }
        map.updateMap();
        // Пока задана только точка подачи, над картой — время подачи ближайшей машины (без машин — ничего).
        if (_OrderRegistrator.me().getOrder().getRoute().getPoints().size() == 1) {
            if (nearest != null) getInfoToNearestCar(nearest.getGeo().toLatLong().toLatLng(), center);
            else displayRoadInfo(null, null, null, 0, 0);
        }
    }

    @Override
    public void clearDrivers() {
        // Removes the car markers and redraws the map; the helper's own list is left as it is.
        CommonMapManager.getInstance().clearFreeDrivers();
        CommonMapManager.getInstance().updateMap();
    }

    // ---------- опции заказа ----------

    public void cashToDriverCallback(boolean isChecked) {
        // The order always records the choice; the cost request is rewritten and resent only if
        // one exists.
        _OrderRegistrator.me().getOrder().setCashless(isChecked);
        if (calculateObject != null) {
            calculateObject = _CalcCostObjectJson.Companion.CashChange(isChecked, calculateObject);
            recalculateCost();
        }
    }

    /** Срочный заказ — на сейчас; без срочности пользователь выбирает время. */
    public void rushOrderChecked(boolean isChecked) {
        _Order order = _OrderRegistrator.me().getOrder();
        order.setRush(isChecked);
        FacebookAnalyticHelper.AddEventChangeOrderType(isChecked);
        // Turning rush off opens the time picker right away, and the rest of the method is
        // skipped.
        if (!isChecked) {
            timeClicked();
            return;
        }
        // Rush means now, so the stored time is cleared and the time label goes back to its
        // default.
        order.setDateTime(null);
        if (MenuOptionsFragment.tv_time != null) MenuOptionsFragment.tv_time.setText(R.string.label_order_time);
        if (calculateObject != null) {
            // RushOrder ставит в расчёт текущее время (см. _CalcCostObjectJson).
            calculateObject = _CalcCostObjectJson.Companion.RushOrder(calculateObject);
            recalculateCost();
        }
    }

    public void timeClicked() {
        Calendar now = Calendar.getInstance();
        // The picker starts at the current hour and minute, in 24-hour mode.
        new TimePickerDialog(this, (view, hourOfDay, minute) -> setOrderTime(hourOfDay, minute),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    /** Предварительный заказ на hourOfDay:minute (сегодня, а если время прошло — завтра). */
    public void setOrderTime(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        // Example: at 22:30, picking 08:15 gives a time before now, so it moves to tomorrow at
        // 08:15. Picking the current minute sets seconds to 0, which is also earlier than now, so
        // it moves to tomorrow too.
        if (time.before(Calendar.getInstance())) time.add(Calendar.DAY_OF_MONTH, 1);
        _Order order = _OrderRegistrator.me().getOrder();
        order.setRush(false);
        // The Calendar is formatted with DATE_PATTERN and parsed back into DateTime with the same
        // pattern.
        order.setDateTime(DateTime.fromString(new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(time.getTime()), DATE_PATTERN));
        if (MenuOptionsFragment.cb_rush_order != null) MenuOptionsFragment.cb_rush_order.setChecked(false);
        if (MenuOptionsFragment.tv_time != null) MenuOptionsFragment.tv_time.setText(order.getNormalDate());
        if (calculateObject != null) {
            // NonRushOrder берёт время из заказа (см. _CalcCostObjectJson).
            calculateObject = _CalcCostObjectJson.Companion.NonRushOrder(calculateObject);
            recalculateCost();
        }
    }

    public void specsClicked() {
        FacebookAnalyticHelper.AddEventViewSpecialServices();
        // The list is fetched in the background; on failure the exception message is shown.
        AsyncAction.run(() -> ServerManager.GetInstance().getSpecialServices(), new IActionFeedback<ArrayList<NameId>>() {
            @Override
            public void onResponse(ArrayList<NameId> specs) {
                showSpecsDialog(specs);
            }

            @Override
            public void onFailure(Exception e) {
                MessageBox.show(MainActivity.this, e.getMessage());
            }
        });
    }

    private void showSpecsDialog(ArrayList<NameId> specs) {
        // A null or empty list shows a message instead of an empty dialog.
        if (specs == null || specs.isEmpty()) {
            MessageBox.show(this, R.string.main_specs_empty);
            return;
        }
        _Order order = _OrderRegistrator.me().getOrder();
        // Services already in the order start out checked, matched by ID.
        List<String> chosenIds = order.getSpecsListID();
        String[] names = new String[specs.size()];
        boolean[] checked = new boolean[specs.size()];
        for (int i = 0; i < specs.size(); i++) {
            names[i] = specs.get(i).getName();
            checked[i] = chosenIds.contains(specs.get(i).getID());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_specs_title)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ArrayList<NameId> chosen = new ArrayList<>();
                    // Each chosen service is logged with the first tariff's cost and currency, or
                    // 0 and "" when there are no tariffs.
                    ArrayList<NewTarrif> tarrifs = MenuOptionsFragment.getInstance().getLastTarrifs();
                    for (int i = 0; i < specs.size(); i++) {
                        if (!checked[i]) continue;
                        chosen.add(specs.get(i));
                        FacebookAnalyticHelper.AddEventSelectSpecialService(specs.get(i).getName(),
                                tarrifs.isEmpty() ? 0 : tarrifs.get(0).getCost(), tarrifs.isEmpty() ? "" : tarrifs.get(0).getCurrency());
                    }
                    setSpecs(chosen);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Выбранные дополнительные услуги заказа; стоимость пересчитывается. */
    public void setSpecs(ArrayList<NameId> specs) {
        _OrderRegistrator.me().getOrder().setSpecs(specs);
        if (MenuOptionsFragment.tvSpecsCount != null) {
            // The badge shows how many services are chosen, and an empty string when none are.
            MenuOptionsFragment.tvSpecsCount.setText(specs.isEmpty() ? "" : String.valueOf(specs.size()));
        }
        if (calculateObject != null) {
            calculateObject = _CalcCostObjectJson.Companion.SpecsOrder(calculateObject);
            recalculateCost();
        }
    }

    public void showOptions() {
        // The item index maps directly to an action: 0 is time, 1 is services, anything else is
        // the promo code.
        String[] options = {getString(R.string.main_option_time), getString(R.string.main_option_specs),
                getString(R.string.main_option_promo_code)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_options_title)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) timeClicked();
                    else if (which == 1) specsClicked();
                    else showDiscountDialog();
                })
                .show();
    }

    /** Тарифы последнего расчёта: название, цена и из чего она сложилась. */
    public void showInfo() {
        // Uses the tariffs of the last calculation; with none, a message is shown instead.
        ArrayList<NewTarrif> tarrifs = MenuOptionsFragment.getInstance().getLastTarrifs();
        if (tarrifs.isEmpty()) {
            MessageBox.show(this, getString(R.string.main_tariffs_empty));
            return;
        }
        StringBuilder text = new StringBuilder();
        // "0.##" drops trailing zeros and keeps at most two decimals: 150 shows as "150", 150.5 as
        // "150.5", 150.456 as "150.46".
        DecimalFormat price = new DecimalFormat("0.##");
        for (NewTarrif tarrif : tarrifs) {
            text.append(getString(R.string.main_tariff_info, tarrif.getTariffDescription(), price.format(tarrif.getCost()),
                    tarrif.getCurrency() == null ? "" : tarrif.getCurrency(),
                    tarrif.getCostDetails() == null ? "" : tarrif.getCostDetails())).append("\n\n");
        }
        // trim removes the blank lines that the loop adds after the last tariff.
        MessageBox.show(this, text.toString().trim(), getString(R.string.main_tariffs_title), null, false);
    }

    private void showDiscountDialog() {
        DiscountDialog dialog = new DiscountDialog(this);
        // The cost is recalculated whenever the dialog closes, whatever was entered.
        dialog.setOnDismissListener(d -> recalculateCost());
        dialog.show();
    }

    /** Повторный расчёт последнего запроса (промокод, вход, опции). */
    private void recalculateCost() {
        // Does nothing until a first cost request exists.
        if (calculateObject != null) _OrderRegistrator.me().calculateCost(this, calculateObject, this);
    }

    // ---------- тарифы (ShowTarriffsListener) и регистрация заказа ----------

    @Override
    public void showTariffs(List<TarriffsJson> list) {
        // Each server tariff is converted to the local type before it is shown.
        ArrayList<NewTarrif> tarrifs = new ArrayList<>();
        for (TarriffsJson tarrif : list) tarrifs.add(tarrif.toLocalTarrif());
        // расчёт, ответивший после смены маршрута (calculateObject забыт), цен не показывает
        if (tarrifs.isEmpty() || calculateObject == null) return;
        // With only a pickup, tariffs are shown without prices; with a full route, prices and
        // registration are allowed and a waiting pre-login tariff may be registered.
        boolean routeReady = _OrderRegistrator.me().getOrder().getRoute().getPoints().size() > 1;
        MenuOptionsFragment.getInstance().showTarrifs(tarrifs,
                routeReady ? TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER : TarrifRepositoryAdapter.TypeOfView.HIDE_PRICE, true);
        if (routeReady) {
            _Order order = _OrderRegistrator.me().getOrder();
            FacebookAnalyticHelper.AddEventViewTariffs(firstAddress(), order.getDateTime(), order.isRush() ? 1 : 0,
                    tarrifs.get(0).getCost(), tarrifs.get(0).getCurrency());
            registerPendingTariff(tarrifs);
        }
    }

    @Override
    public void showMessageError(String error) {
        // Switches the panel to error mode and then shows the server's text.
        MenuOptionsFragment.getInstance().tarrifsTypeOfView = TarrifRepositoryAdapter.TypeOfView.SHOW_ERROR_INFORMATION;
        MenuOptionsFragment.getInstance().showTarrifs(error);
    }

    @Override
    public void showSpecialMessageError(String error) {
        MessageBox.show(this, error);
    }

    /** Ошибка, после которой по «ОК» расчёт повторяется и тарифы уходят в actionFeedback. */
    @Override
    public void showSpecialMessageError(String error, IActionFeedback<List<TarriffsJson>> actionFeedback) {
        // On OK, the saved request is sent again with the promo code from Prefs, and the tariffs
        // go to the caller's feedback. With no saved request, nothing happens.
        MessageBox.show(this, error, null, new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                if (calculateObject == null) return;
                String promocode = Prefs.getString("PROMO_KEY");
                AsyncAction.run(() -> ServerManager.GetInstance().calculateCost(calculateObject, promocode), actionFeedback);
            }
        }, true);
    }

    @Override
    public void showLastTarrifs() {
        MenuOptionsFragment menuOptions = MenuOptionsFragment.getInstance();
        // Re-renders the last tariffs in the panel's current mode.
        menuOptions.showTarrifs(menuOptions.getLastTarrifs(), menuOptions.tarrifsTypeOfView, false);
    }

    @Override
    public void showOnError(String message) {
        // Shows the message, then restores the previous tariffs in the panel.
        MessageBox.show(this, message);
        showLastTarrifs();
    }

    /**
     * Нажатие на тариф: заказ с этим тарифом. Без входа сначала вход; заказ оформится по новым
     * ценам после него (OrderRegistrationHelper спросит, если цена изменилась).
     */
    public void registerOrder(NewTarrif tarrif) {
        // The tariff is set on the order and the helper is prepared with the shown price and with
        // onOrderRegistered as the follow-up.
        LogUtil.logEvent(FirebaseAnalytics.getInstance(this), FirebaseKeysPrefs.KeysField.KEY_ATTEMPT_TO_REGISTER_ORDER, new Bundle());
        _Order order = _OrderRegistrator.me().getOrder();
        order.setTariff(new _Tariff(tarrif));
        FacebookAnalyticHelper.AddEventSelectTariff(firstAddress(), order.getDateTime(), order.isRush() ? 1 : 0,
                tarrif.getCost(), tarrif.getCurrency());
        OrderRegistrationHelper helper = OrderRegistrationHelper.getInstance();
        helper.setActivity(this);
        helper.setLastTarrifsPrice(tarrif.getCost());
        helper.setPostRegisterAction(this::onOrderRegistered);
        // Path without login: the basic tariff ID is remembered and login opens. After login,
        // onUserAuthorized recalculates, showTariffs receives the new prices, and
        // registerPendingTariff registers with the matching tariff.
        if (!App.isAuth) {
            mPendingTariffId = tarrif.getBasicTarifId();
            showRegistrationDialog(this, false);
            return;
        }
        helper.needRecalculateAndRegisterOrder(null);
    }

    private void registerPendingTariff(ArrayList<NewTarrif> tarrifs) {
        // The ID is reset before registering, so registration happens once. If no new tariff
        // matches, the ID keeps waiting.
        if (mPendingTariffId == -1 || !App.isAuth) return;
        for (NewTarrif tarrif : tarrifs) {
            if (tarrif.getBasicTarifId() == mPendingTariffId) {
                mPendingTariffId = -1;
                _OrderRegistrator.me().getOrder().setTariff(new _Tariff(tarrif));
                OrderRegistrationHelper.getInstance().needRecalculateAndRegisterOrder(null);
                return;
            }
        }
    }

    private void onOrderRegistered() {
        // The orders shown are the stored active orders, and the sheet is opened right away.
        LogUtil.logEvent(FirebaseAnalytics.getInstance(this), FirebaseKeysPrefs.KeysField.KEY_ORDER_SUCCESS_START, new Bundle());
        onOrdersUpdateChanges(new QueryList<>(Collections.me().getActiveOrders().getAllOrders()));
        showOrders();
    }

    // ---------- активные заказы ----------

    @Override
    public void onOrdersUpdateChanges(QueryList<_Order> orders) {
        // notifyOrderChanges runs first because it compares against the previous state; only after
        // it is the new list stored.
        notifyOrderChanges(orders);
        Collections.me().getActiveOrders().set(orders);
        setOrdersMode(orders.isEmpty() ? OrdersMode.WorkWithoutActiveOrder : OrdersMode.WorkWithActiveOrder);
        // The rest needs the panel's sheet view, so it stops here until the panel exists.
        if (MenuOptionsFragment.getInstance().cl_active_orders == null) return;
        if (orders.isEmpty()) {
            // With no orders the open sheet is hidden, which redraws the route being composed.
            if (isOrdersSheetShown()) onHided();
            setVisibility(MenuOptionsFragment.textViewShowOrders, View.GONE);
            return;
        }
        ActiveOrdersHelper helper = ActiveOrdersHelper.Companion.getInstance();
        helper.updateInfoActiveOrder(orders);
        if (isOrdersSheetShown()) refreshOrderCard(helper);
        else setVisibility(MenuOptionsFragment.textViewShowOrders, View.VISIBLE);
    }

    /**
     * Смена статуса — уведомление (водитель ожидает — свой звук); заказ, который выполнялся и пропал
     * из активных, закончен — оценка водителя.
     */
    private void notifyOrderChanges(QueryList<_Order> orders) {
        // A status is compared after getShortStatus reduces it. Example: order 5 is new, so its
        // status is only recorded and no notification is raised; when it later goes from execute
        // to driverwaitcustomer, a notification with the driver-wait sound is shown.
        HelperOrderNotification notifications = HelperOrderNotification.getInstance();
        ArrayList<Integer> currentIds = new ArrayList<>();
        for (_Order order : orders) {
            String key = String.valueOf(order.getID());
            currentIds.add(order.getID());
            OrderStatuses status = OrderStatuses.getShortStatus(order.getStatus().getID());
            boolean known = notifications.containsOrder(key);
            // An order that is known and unchanged is skipped.
            if (known && notifications.getLastStatus(key) == status) continue;
            notifications.setLastStatus(key, status);
            if (!known) continue;
            boolean driverWaits = status == OrderStatuses.driverwaitcustomer;
            NotificatorManager.getInstance().showCompatibilityNotification(getApplicationContext(),
                    driverWaits ? getString(R.string.main_driver_wait) : getString(R.string.main_order_status, order.getID(), order.getStatus().getName()),
                    getString(R.string.Information_about_order), null,
                    driverWaits ? R.raw.driver_wait_customer : R.raw.default_sound, true, order.getID(), 0L);
        }
        // An order that was present before but is missing now: if its last status was execute, the
        // rating screen opens; otherwise its push notification is removed. Its record is then
        // deleted.
        for (Integer id : mKnownOrderIds) {
            String key = String.valueOf(id);
            if (currentIds.contains(id) || !notifications.containsOrder(key)) continue;
            if (notifications.getLastStatus(key) == OrderStatuses.execute) {
                startActivity(WebDriverRatingWithDonationsActivity.getIntent(this, key));
            } else {
                NotificatorManager.getInstance().cancelPush(id);
            }
            notifications.deleteInformationFromMap(key);
        }
        mKnownOrderIds = currentIds;
    }

    private void setOrdersMode(OrdersMode mode) {
        OrderRegistrationHelper helper = OrderRegistrationHelper.getInstance();
        // The mode is changed only when it actually differs from the current one.
        if (helper.getOrdersMode() != mode) helper.setOrdersMode(mode);
    }

    private boolean isOrdersSheetShown() {
        View sheet = MenuOptionsFragment.getInstance().cl_active_orders;
        return sheet != null && sheet.getVisibility() == View.VISIBLE;
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** Карточка текущего заказа листа активных заказов. */
    private void refreshOrderCard(ActiveOrdersHelper helper) {
        ArrayList<ActiveOrder> activeOrders = helper.getActiveOrders();
        if (activeOrders.isEmpty()) return;
        // A position outside the list is reset to 0, for example position 3 when only 2 orders
        // remain.
        if (helper.getCurrentOrderPosition() < 0 || helper.getCurrentOrderPosition() >= activeOrders.size()) {
            helper.setCurrentOrderPosition(0);
        }
        ActiveOrder current = activeOrders.get(helper.getCurrentOrderPosition());
        // The current order is set only if none is set yet, then its card is filled.
        if (helper.getCurrentActiveOrder() == null) helper.setCurrentActiveOrder(current);
        helper.updateInfoActiveOrder(new ArrayList<>(), current.getOrder());
    }

    /** Лист активных заказов (кнопка «Мои заказы»). */
    public void showOrders() {
        // With no active orders a message is shown instead of the sheet.
        QueryList<_Order> orders = Collections.me().getActiveOrders().getAllOrders();
        if (orders.isEmpty()) {
            MessageBox.show(this, getString(R.string.main_no_active_orders));
            return;
        }
        ActiveOrdersHelper helper = ActiveOrdersHelper.Companion.getInstance();
        // Fills the helper only when it has no orders yet, then opens the sheet expanded and hides
        // the button.
        if (helper.getActiveOrders().isEmpty()) helper.updateInfoActiveOrder(new QueryList<>(orders));
        refreshOrderCard(helper);
        setVisibility(MenuOptionsFragment.textViewShowOrders, View.GONE);
        setVisibility(MenuOptionsFragment.getInstance().cl_active_orders, View.VISIBLE);
        helper.expand();
    }

    @Override
    public void onCollapsed() {
        // On collapse the map goes back to the route being composed and the road stored in
        // AdressesStore.
        drawRoutePoints();
        CommonMapManager.getInstance().drawRoad(AdressesStore.getInstance().getOSMRoad());
    }

    @Override
    public void onExpanded(ActiveOrder activeOrder) {
        showActiveOrderOnMap(activeOrder);
    }

    @Override
    public void onSwiched(ActiveOrder activeOrder) {
        showActiveOrderOnMap(activeOrder);
    }

    /** Последний заказ отменён или завершён: лист скрыт, на карте снова оформляемый маршрут. */
    @Override
    public void onHided() {
        ActiveOrdersHelper.Companion.getInstance().hide();
        // The mode returns to no-active-order only when both orders and auctions are empty, and
        // the route is recalculated.
        if (Collections.me().getActiveOrders().isEmptyOrders()) setOrdersMode(OrdersMode.WorkWithoutActiveOrder);
        updateRoutePoints();
    }

    private void showActiveOrderOnMap(ActiveOrder activeOrder) {
        if (activeOrder == null) return;
        CommonMapManager map = CommonMapManager.getInstance();
        // Shows the selected order's points with the icons at the same index, and its road if it
        // has one.
        map.clearPoints();
        ArrayList<LatLong> points = activeOrder.enabledPoints();
        ArrayList<Integer> icons = activeOrder.enabledIcons();
        for (int i = 0; i < points.size(); i++) map.addPoint(points.get(i), icons.get(i));
        if (activeOrder.getOrder().getRoad() != null) map.drawRoad(activeOrder.getOrder().getRoad());
        else map.deleteRoad();
        map.updateMap();
    }

    /** Аукционы (тендерные заказы) клиента: пункт меню «Тендерные заказы». */
    @Override
    public void updateActiveBourse(ArrayList<_Auction> auctions) {
        // Stores the auctions through the same collection; the menu reads them to decide whether
        // to show tender orders.
        Collections.me().getActiveOrders().set(auctions);
    }

    public Dialog createCallDialog(List<_Phone> driverPhones, List<String> dispatcherPhones) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Driver numbers come first, then dispatcher numbers; a null dispatcher list is allowed.
        for (_Phone phone : driverPhones) contacts.add(new Contact(getString(R.string.main_contact_driver), phone.getNumber()));
        if (dispatcherPhones != null) {
            for (String phone : dispatcherPhones) contacts.add(new Contact(getString(R.string.main_contact_dispatcher), phone));
        }
        // With no numbers at all a message is shown and null is returned, so callers must handle
        // null.
        if (contacts.isEmpty()) {
            MessageBox.show(this, getString(R.string.main_no_phones));
            return null;
        }
        return new CallToPhoneDialog(this, contacts, phone -> {
            LogUtil.logEvent(FirebaseAnalytics.getInstance(this), FirebaseKeysPrefs.KeysField.KEY_CALL_TO_DRIVER, new Bundle());
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        });
    }

    public Dialog createAdressInformationDialog(ArrayList<AddressInfo> addresses) {
        // Passes an empty callback to the dialog.
        return new AddressesDialog(this, addresses, () -> { });
    }

    public void showPhotoPrewiew(Drawable photo) {
        // A null photo is ignored.
        if (photo != null) new ShowPhotoPreview(photo).show(getSupportFragmentManager(), "photo_preview");
    }

    // ---------- приглашения (IShareClickListener) ----------

    @Override
    public void showShareApps() {
        InvitationManager.getInstance().onClickSharedItem(this);
    }

    @Override
    public void showInvitationDialog() {
        // Invitations open in the address-panel container and go on the back stack, so Back closes
        // them.
        showOverlayFragment(new InvitationsFragment());
    }

    @Override
    public void showPreEditWindow() {
        // The editor opens with the invitation text taken from InvitationManager.
        showOverlayFragment(PreEditingSendFragment.newInstance(InvitationManager.getInstance().getInvitationText()));
    }

    private void showOverlayFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_input_address, fragment)
                .addToBackStack(null)
                .commit();
    }

    // ---------- меню ----------

    public void showMenu() {
        View anchor = findViewById(R.id.ibtn_menu);
        // Anchored to the menu button, or to the root view when the button is missing.
        PopupMenu popup = new PopupMenu(this, anchor != null ? anchor : findViewById(R.id.fl_main_root));
        popup.inflate(R.menu.menu_main);
        Menu menu = popup.getMenu();
        // Kept so the bus handlers can refresh the header while the menu is open.
        mMenu = menu;
        // setForceShowIcon exists only from API 29 (Q), so older devices show the menu without
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) popup.setForceShowIcon(true);
        updateMenuHeader();
        // Sign-in and sign-out items are mutually exclusive depending on login; tender orders show
        // only when auctions exist.
        menu.findItem(R.id.menu_sign_in).setVisible(!App.isAuth);
        menu.findItem(R.id.menu_sign_out).setVisible(App.isAuth);
        menu.findItem(R.id.menu_tender_orders).setVisible(!Collections.me().getActiveOrders().isEmptyBourse());
        menu.findItem(R.id.menu_show_drivers).setChecked(Prefs.getBool("SHOW_DRIVERS_ON_MAP"));
        popup.setOnMenuItemClickListener(item -> onMainMenuItemClick(item.getItemId()));
        popup.show();
    }

    /** Шапка меню: иконка из профиля, телефон и баланс; без входа — без данных пользователя. */
    private void updateMenuHeader() {
        if (mMenu == null) return;
        MenuItem header = mMenu.findItem(R.id.menu_header);
        int icon = UtilsKt.convertIconNametoID(Prefs.getString(ProfileFragment.KEY_USER_ICON));
        // Without login, or when the saved icon name has no matching ID (-1), the default icon is
        // used.
        header.setIcon(App.isAuth && icon != -1 ? icon : Icon.DEFAULT.getId());
        // Shows phone, balance in "0.##" format and currency when logged in; otherwise the app
        // name.
        header.setTitle(App.isAuth ? getString(R.string.main_menu_header, Prefs.getString("USER_PHONE"),
                new DecimalFormat("0.##").format(CustomerManagerKt.getUserBalance()),
                Collections.me().getUser().getBalance().getCurrency()) : getString(R.string.appName));
    }

    @Subscribe
    public void onBalance(Balance balance) {
        updateMenuHeader();
    }

    @Subscribe
    public void onHeaderUpdate(HeaderUpdateEvent event) {
        updateMenuHeader();
    }

    /** «Выйти»: пользователь забыт, главный экран узнаёт об этом из UserSignOutEvent. */
    private void signOut() {
        // The key, login flag and login info are cleared first, then the event is posted, and
        // onUserSignOut stops the login-time work.
        Prefs.setValue("USER_AUTH_KEY", "");
        App.isAuth = false;
        Collections.me().setLoginInfo(null);
        SediBus.getInstance().post(new UserSignOutEvent());
    }

    /** Пункт меню (id из menu_main): ведёт к экрану или действию. */
    public boolean onMainMenuItemClick(int itemId) {
        // Known items run their action and return true; unknown IDs return false.
        if (itemId == R.id.menu_sign_in) showRegistrationDialog(this, false);
        else if (itemId == R.id.menu_profile) startActivity(new Intent(this, ProfileActivity.class));
        else if (itemId == R.id.menu_bonuses) startActivity(new Intent(this, BonusInformationActivity.class));
        else if (itemId == R.id.menu_partner_program) startActivity(new Intent(this, PartnerProgramActivity.class));
        else if (itemId == R.id.menu_invite) showInvitationDialog();
        else if (itemId == R.id.menu_promo_code) showDiscountDialog();
        else if (itemId == R.id.menu_tender_orders) openTenderOrders();
        else if (itemId == R.id.menu_map_choice) showMapChoice();
        else if (itemId == R.id.menu_show_drivers) toggleDriversOnMap();
        else if (itemId == R.id.menu_sign_out) signOut();
        else return false;
        return true;
    }

    private void openTenderOrders() {
        QueryList<_Auction> auctions = Collections.me().getActiveOrders().getAllBourse();
        // With no auctions nothing opens; otherwise the screen opens for the first auction's ID.
        if (auctions.isEmpty()) return;
        startActivity(WebActivityTenderOrders.getIntent(this, String.valueOf(auctions.get(0).getID())));
    }

    private void showMapChoice() {
        String[] names = {getString(R.string.main_map_osm), getString(R.string.main_map_google), getString(R.string.main_map_yandex)};
        // The checked item is the index of the saved map; an unknown or missing value gives -1,
        // which Math.max turns into 0, the OSRM entry.
        int current = Math.max(0, Arrays.asList(MAP_PREFS).indexOf(Prefs.getString("DEFAULT_MAP")));
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_menu_map_choice)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    setMap(MAP_PREFS[which]);
                })
                .show();
    }

    /** Карта "OSRM", "Google" или "Yandex" (Prefs DEFAULT_MAP). */
    public void setMap(String map) {
        Prefs.setValue("DEFAULT_MAP", map);
        // commitNow puts the new map fragment in place before bindMapPin looks for its pin view.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_map, createMapFragment()).commitNow();
        bindMapPin();
    }

    private void toggleDriversOnMap() {
        // Flips the saved setting. Turning it on queries cars around the pickup; turning it off
        // clears the helper's list and the markers.
        boolean show = !Prefs.getBool("SHOW_DRIVERS_ON_MAP");
        Prefs.setValue("SHOW_DRIVERS_ON_MAP", show);
        if (show) {
            FreeDriverInforrmationHelper.Instance.showFreeDrivers(this, driversCenter());
        } else {
            FreeDriverInforrmationHelper.Instance.clearFreeDrivers();
            clearDrivers();
        }
    }
}
