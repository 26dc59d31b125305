package ru.meltavan.customerclient.NewDataSharing.Collections;

import android.app.Activity;

import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.classes.Customer.LoginInfo;
import ru.meltavan.customerclient.classes.Customer.Owner;
import ru.meltavan.customerclient.classes.Customer._LoginInfo;

/**
 * The app's shared data: the signed-in user, the group settings, active orders, payment cards and
 * payment systems.
 */
public class Collections {

    private static final Collections sInstance = new Collections();

    private volatile _LoginInfo mLoginInfo = new _LoginInfo();
    private volatile _GroupParams mGroupSettings = new _GroupParams();
    private final ActiveOrdersCollection mActiveOrders = new ActiveOrdersCollection();
    private final PaymentCards mPaymentCards = new PaymentCards();
    private final PaySystems mPaySystems = new PaySystems();

    private Collections() {
    }

    public static Collections me() {
        return sInstance;
    }

    /**
     * The sign-in answer; never null (an empty one before sign-in).
     */
    public _LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    public void setLoginInfo(_LoginInfo loginInfo) {
        mLoginInfo = loginInfo == null ? new _LoginInfo() : loginInfo;
    }

    /**
     * The signed-in user (ID 0 before sign-in).
     */
    public LoginInfo getUser() {
        return mLoginInfo.getLoginInfo();
    }

    /**
     * The taxi group the user belongs to.
     */
    public Owner getOwner() {
        return getUser().getOwner();
    }

    public _GroupParams getGroupSettings() {
        return mGroupSettings;
    }

    public void setGroupSettings(_GroupParams groupSettings) {
        mGroupSettings = groupSettings == null ? new _GroupParams() : groupSettings;
    }

    public ActiveOrdersCollection getActiveOrders() {
        return mActiveOrders;
    }

    public PaymentCards getPaymentCards() {
        return mPaymentCards;
    }

    public PaySystems getPaySystems() {
        return mPaySystems;
    }

    /**
     * Reloads the cards; with showProgress the user sees a progress dialog and any error.
     */
    public void updatePaymentCard(Activity activity, boolean showProgress) {
        mPaymentCards.update(activity, showProgress, null);
    }
}
