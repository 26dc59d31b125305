/*
 * Singleton that owns the one _Order the user is building. calculateCostNew turns the order's
 * payment and rush flags and its route into a cost request. It sends the request through
 * calculateCost and returns it so callers can change it and send it again. register sends mOrder
 * with the phone and the promo code. On success it adds the server's order to the active orders,
 * updates OrderRegistrationHelper, plays a sound, logs analytics, then runs the post-register
 * action and the feedback. Both calls read the promo code from Prefs at the moment they send.
 */
package ru.meltavan.customerclient.classes.Orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.RoutePoint;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.NewDataSharing.servers_objects.TarriffsJson;
import ru.meltavan.customerclient.NewDataSharing.servers_objects._CalcCostObjectJson;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.ShowTarriffsListener;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper;
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.NotificatorManager;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Собирает заказ (маршрут, время, оплата, услуги, тариф), считает его стоимость и регистрирует на сервере.
 */
public class _OrderRegistrator {

    private static final _OrderRegistrator mInstance = new _OrderRegistrator();

    /**
     * The same instance for the app's lifetime; screens edit it in place through getOrder.
     */
    private final _Order mOrder = new _Order();

    private _OrderRegistrator() {}

    public static _OrderRegistrator me() {
        return mInstance;
    }

    /** Заказ, который сейчас оформляет пользователь. */
    public _Order getOrder() {
        return mOrder;
    }

    /**
     * Расчёт стоимости для построенного маршрута: distance в км, duration в минутах.
     * Возвращает отправленный запрос (его меняют CashChange/RushOrder/SpecsOrder и шлют снова через calculateCost),
     * тарифы приходят в listener в главном потоке.
     */
    public _CalcCostObjectJson calculateCostNew(Context context, ArrayList<LatLong> road, double duration, double distance,
                                                ShowTarriffsListener listener) {
        // Built in steps from a null start: cashless flag, then rush or non-rush, then specs. Each
        // step gets the previous result, and its return value is kept.
        _CalcCostObjectJson calc = _CalcCostObjectJson.Companion.CashChange(mOrder.isCashless(), null);
        calc = mOrder.isRush() ? _CalcCostObjectJson.Companion.RushOrder(calc) : _CalcCostObjectJson.Companion.NonRushOrder(calc);
        calc = _CalcCostObjectJson.Companion.SpecsOrder(calc);
        List<RoutePoint> points = new ArrayList<>();
        for (_Point point : mOrder.getRoute().getPoints()) {
            points.add(new RoutePoint(point.getLatLong().Latitude, point.getLatLong().Longitude));
        }
        // With no points on the order's route, only the road's ends are sent. A road of 50 points
        // gives two route points, the first and the last. If both are empty, an empty list is
        // sent.
        if (points.isEmpty() && !road.isEmpty()) {
            points.add(new RoutePoint(road.get(0).Latitude, road.get(0).Longitude));
            points.add(new RoutePoint(road.get(road.size() - 1).Latitude, road.get(road.size() - 1).Longitude));
        }
        calc.setRoutePoints(points);
        // Kilometres to metres: 3.4567 km gives 3457.
        calc.setTotalDistance((int) Math.round(distance * 1000));
        // Minutes to seconds: 12.5 min gives 750.
        calc.setTotalDuration((int) Math.round(duration * 60));
        calculateCost(context, calc, listener);
        return calc;
    }

    /** Отправляет запрос расчёта (с промокодом из Prefs PROMO_KEY); тарифы или ошибка — в listener. */
    public void calculateCost(Context context, _CalcCostObjectJson calc, ShowTarriffsListener listener) {
        // Read on each send, so a changed promo code applies to the next recalculation.
        String promocode = Prefs.getString("PROMO_KEY");
        AsyncAction.run(() -> ServerManager.GetInstance().calculateCost(calc, promocode), new IActionFeedback<List<TarriffsJson>>() {
            @Override
            public void onResponse(List<TarriffsJson> tariffs) {
                // An empty or null list is reported as an error, so the listener never gets an
                // empty tariff list.
                if (tariffs == null || tariffs.isEmpty()) {
                    listener.showMessageError(context.getString(R.string.error_calculate_order_cost));
                } else {
                    listener.showTariffs(tariffs);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.log(e);
                listener.showMessageError(e.getMessage());
            }
        });
    }

    /**
     * Регистрирует заказ с выбранным тарифом на телефон phone (пустой — телефон пользователя).
     * После ответа сервера: заказ в активных, режим WorkWithActiveOrder, звук, событие аналитики,
     * затем действие OrderRegistrationHelper.getPostRegisterAction() и feedback (может быть null).
     */
    public void register(Context context, String phone, IActionFeedback<_Order> feedback) {
        OrderRegistrationHelper helper = OrderRegistrationHelper.getInstance();
        // A null or empty phone means the saved USER_PHONE.
        String customerPhone = TextUtils.isEmpty(phone) ? Prefs.getString("USER_PHONE") : phone;
        String promocode = Prefs.getString("PROMO_KEY");
        ProgressDialog pd = ProgressDialogHelper.show(context, R.string.msg_WaitingServerResponce);
        // Reset before sending, so during the request and after a failure the order counts as not
        // registered.
        helper.setOrderRegistered(false);
        AsyncAction.run(() -> ServerManager.GetInstance().registerOrder(mOrder, customerPhone, promocode), new IActionFeedback<_Order>() {
            @Override
            public void onResponse(_Order order) {
                if (pd != null) pd.dismiss();
                // The server's returned order is added, not the mOrder draft.
                Collections.me().getActiveOrders().add(order);
                helper.setOrderRegistered(true);
                helper.setLastTarrifsPrice(-1);
                helper.setOrdersMode(OrdersMode.WorkWithActiveOrder);
                // The sound notification plays only when VIBRATION_NOTIFY is off.
                if (!Prefs.getBool("VIBRATION_NOTIFY")) {
                    NotificatorManager.getInstance().showCompatibilityNotification(context,
                            context.getString(R.string.order_registered, order.getID()), context.getString(R.string.appName),
                            null, R.raw.registered_order, false);
                }
                // Address, time and rush come from the draft; an empty route gives an empty
                // address. Cost and currency come from the server's order.
                FacebookAnalyticHelper.AddEventAddOrder(mOrder.getRoute().getPoints().isEmpty() ? "" : mOrder.getRoute().getPoints().get(0).getAddressOrObject(),
                        mOrder.getDateTime(), mOrder.isRush() ? 1 : 0, order.getCost(), order.getCurrency());
                // The post-register action runs before the caller's feedback.
                if (helper.getPostRegisterAction() != null) helper.getPostRegisterAction().action();
                if (feedback != null) feedback.onResponse(order);
            }

            @Override
            public void onFailure(Exception e) {
                if (pd != null) pd.dismiss();
                LogUtil.log(e);
                MessageBox.show(context, e.getMessage());
                // On failure only the dialog and the caller are informed; the registered flag
                // stays false.
                if (feedback != null) feedback.onFailure(e);
            }
        });
    }
}
