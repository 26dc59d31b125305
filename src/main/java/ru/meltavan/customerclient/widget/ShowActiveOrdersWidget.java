package ru.meltavan.customerclient.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.interfaces.IAction;

/**
 * Кнопка "активные заказы" (tv_show_orders) на панели карты. A tap hides the button, which fades
 * out, and opens the orders through the callback. The button is looked up in the root when it is
 * hidden, so a root that receives the panel later works too; without a root only the callback runs.
 */
public class ShowActiveOrdersWidget {

    private final View mRoot;
    private final Context mContext;

    public ShowActiveOrdersWidget(View root, Context context) {
        mRoot = root;
        mContext = context;
    }

    public void invisible(IAction onHidden) {
        View button = mRoot == null ? null : mRoot.findViewById(R.id.tv_show_orders);
        if (button != null) {
            button.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
            button.setVisibility(View.INVISIBLE);
        }
        onHidden.action();
    }
}
