/*
 * Process-wide singleton holding the state shared while an order is registered: the user's phone,
 * a context, a post-register action, order and tender flags, a tariffs listener and the last
 * tariff price. It also keeps the orders mode and pushes each new value to a list of subscribers.
 * needRecalculateAndRegisterOrder reads the stored price, context and phone. It compares that
 * price with the current tariff cost and either asks the user through a message box before calling
 * the registrator, or calls it at once.
 */
package ru.meltavan.customerclient.classes;

import android.content.Context;

import java.util.ArrayList;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.ShowTarriffsListener;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;
import ru.meltavan.customerclient.interfaces.IAction;

public class OrderRegistrationHelper {

    /**
     * Created eagerly when the class loads; the private constructor below means callers always
     * share this one instance.
     */
    private static final OrderRegistrationHelper ourInstance = new OrderRegistrationHelper();

    public static OrderRegistrationHelper getInstance() {
        return ourInstance;
    }

    private OrderRegistrationHelper() {}

    /**
     * An empty string means no phone is known yet; resetPhoneNumber restores that value, and this
     * field is the phone passed to register.
     */
    private String userPhone = "";

    private Context mActivity;

    public OrdersMode getOrdersMode() {
        return mOrdersMode;
    }

    /**
     * Subscribers are notified synchronously, in the order they subscribed, each time this is
     * called, even when the mode has not changed.
     */
    public void setOrdersMode(OrdersMode ordersMode) {
        mOrdersMode = ordersMode;
        notifyObservers();
    }

    /**
     * Declared volatile so a thread reading the mode sees the value most recently written by
     * another thread.
     */
    private volatile OrdersMode mOrdersMode = OrdersMode.WorkWithoutActiveOrder;

    private void notifyObservers() {
        for (MainActivity.OrdersModeSubscriber subscriber : modeSubscribers) subscriber.notifyValue(mOrdersMode);
    }

    private ArrayList<MainActivity.OrdersModeSubscriber> modeSubscribers = new ArrayList<>();

    /**
     * On an empty list the loop does not run and the subscriber is added; otherwise contains()
     * stops a second copy of the same subscriber from being added.
     */
    public void subscribe(MainActivity.OrdersModeSubscriber subscriber) {
        for (int i = 0; i < modeSubscribers.size(); i++) {
            if (modeSubscribers.contains(subscriber)) {
                return;
            }
        }
        modeSubscribers.add(subscriber);
        LogUtil.log(1, "Успешно добавлен подписчик");
    }

    /**
     * remove(Object) drops the first matching entry; because subscribe never adds duplicates, that
     * empties it of this subscriber, and an unknown subscriber changes nothing.
     */
    public void unsubscribe(MainActivity.OrdersModeSubscriber subscriber) {
        for (int i = 0; i < modeSubscribers.size(); i++) {
            if (modeSubscribers.contains(subscriber)) {
                modeSubscribers.remove(subscriber);
                LogUtil.log(1, "Успешно отписался подписчик");
            }
        }
    }

    public String getUserPhone()
    {return userPhone;}

    public void resetPhoneNumber()
    {userPhone = "";}

    public void setPhone(String phone)
    {userPhone = phone;}

    public Context getActivity()
    {return mActivity;}

    public void setActivity(Context activity)
    {mActivity = activity;}

    private IAction mPostRegisterAction;

    public IAction getPostRegisterAction()
    {return mPostRegisterAction;}

    public void setPostRegisterAction(IAction postRegisterAction)
    {mPostRegisterAction = postRegisterAction;}

    private boolean orderRegistered;

    public boolean isOrderRegistered()
    {return orderRegistered;}

    public void setOrderRegistered(boolean orderRegistered)
    {this.orderRegistered = orderRegistered;}

    private boolean tenderRegistered;

    public void setTenderRegistered(boolean tenderRegistered)
    {this.tenderRegistered = tenderRegistered;}

    public boolean isTenderRegistered()
    {return tenderRegistered;}

    public ShowTarriffsListener showTarriffsListener;

    public void setShowTarriffsListener(ShowTarriffsListener showTarriffsListener)
    {this.showTarriffsListener = showTarriffsListener;}

    public ShowTarriffsListener getShowTarriffsListener()
    {return showTarriffsListener;}

    /**
     * -1 marks that no earlier price was recorded, which makes needRecalculateAndRegisterOrder
     * skip the price-change dialog.
     */
    private double lastTarrifsPrice = -1;

    public void setLastTarrifsPrice(double lastTarrifsPrice) {
        this.lastTarrifsPrice = lastTarrifsPrice;
    }

    /**
     * A non-null exception is only logged, and nothing is registered.
     */
    public void needRecalculateAndRegisterOrder(java.lang.Exception e) {
        if (e == null) {
            // Example: a stored price of 300 against a current cost of 350 shows the dialog; a
            // stored price of -1, or one equal to the cost, registers at once. The doubles are
            // compared exactly.
            if (lastTarrifsPrice != _OrderRegistrator.me().getOrder().getTariff().getCost() && lastTarrifsPrice != -1)
            {
                // The message shows the current price, the one the order is registered at, with the
                // user's currency.
                MessageBox.show(MainActivity.Instance, String.format(MainActivity.Instance.getString(R.string.partner_program_order_cost_info),
                        _OrderRegistrator.me().getOrder().getTariff().getCost(), Collections.me().getUser().getCurrency()), null, new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        // The OK callback and the lambda passed after the button labels both
                        // register the same way, with the stored context and phone and a null
                        // third argument.
                        _OrderRegistrator.me().register(OrderRegistrationHelper.getInstance().getActivity(), OrderRegistrationHelper.getInstance().getUserPhone(), null);
                    }
                }, false, new int[]{R.string.register_order}, false, d -> {
                    _OrderRegistrator.me().register(OrderRegistrationHelper.getInstance().getActivity(), OrderRegistrationHelper.getInstance().getUserPhone(), null);
                }, null);
            } else {
                _OrderRegistrator.me().register(OrderRegistrationHelper.getInstance().getActivity(), OrderRegistrationHelper.getInstance().getUserPhone(), null);
            }
        } else {
            LogUtil.log(e);
        }
    }

}
