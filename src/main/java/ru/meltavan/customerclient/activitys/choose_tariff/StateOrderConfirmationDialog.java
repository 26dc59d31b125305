package ru.meltavan.customerclient.activitys.choose_tariff;

/**
 * Состояние подтверждения заказа. Экран привязки карты отмечает, что подтверждение нужно
 * начать заново, когда пользователь вернётся.
 */
public class StateOrderConfirmationDialog {

    private static final StateOrderConfirmationDialog ourInstance = new StateOrderConfirmationDialog();

    private boolean mNeedToStart;

    public static StateOrderConfirmationDialog getInstance() {
        return ourInstance;
    }

    private StateOrderConfirmationDialog() {
    }

    public void setNeedToStart(boolean needToStart) {
        mNeedToStart = needToStart;
    }
}
