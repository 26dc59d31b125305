package ru.meltavan.customerclient.NewDataSharing.Collections;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customerclient.NewDataSharing.BankCard;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.adapters.CardAdapter;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.interfaces.IAction;

/**
 * The user's bound bank cards. The list is changed only on the main thread (the answer to the latest
 * update), and the adapter last handed out is told about it.
 */
public class PaymentCards {

    private final ArrayList<BankCard> mCards = new ArrayList<>();
    private CardAdapter mAdapter;
    private int mLastRequest;

    public List<BankCard> getAll() {
        return mCards;
    }

    /**
     * Cards the user allowed for payment.
     */
    public List<BankCard> getEnabled() {
        List<BankCard> enabled = new ArrayList<>();
        for (BankCard card : mCards) {
            if (card.isEnabled()) enabled.add(card);
        }
        return enabled;
    }

    public CardAdapter getAdapter(Activity activity) {
        mAdapter = new CardAdapter(activity, mCards);
        return mAdapter;
    }

    /**
     * Reloads the cards and the payment systems from the server; onDone (may be null) runs after a
     * successful reload. With showProgress an error is shown to the user, otherwise only logged.
     */
    public void update(Context context, boolean showProgress, IAction onDone) {
        final ProgressDialog pd = showProgress ? ProgressDialogHelper.show(context) : null;
        final int request = ++mLastRequest;
        AsyncAction.run(() -> {
            Collections.me().getPaySystems().set(ServerManager.GetInstance().getPaymentSystems());
            return ServerManager.GetInstance().getPaymentCards();
        }, new IActionFeedback<ArrayList<BankCard>>() {
            @Override
            public void onResponse(ArrayList<BankCard> cards) {
                if (pd != null) pd.dismiss();
                // an answer to an earlier request must not overwrite a newer one
                if (request != mLastRequest) return;
                mCards.clear();
                if (cards != null) mCards.addAll(cards);
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                if (onDone != null) onDone.action();
            }

            @Override
            public void onFailure(Exception e) {
                if (pd != null) pd.dismiss();
                LogUtil.log(e);
                if (showProgress) MessageBox.show(context, e.getMessage());
            }
        });
    }
}
