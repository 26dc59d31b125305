package ru.meltavan.customerclient.common.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;

/**
 * Окно сообщения (AlertDialog). Any thread may call show: the dialog is built and shown on the
 * main thread. A null context, or a screen closed meanwhile (it has no window left), shows nothing.
 */
public class MessageBox {

    /**
     * A message with one "ОК" button.
     */
    public static void show(Context context, String message) {
        show(context, message, null, null, false);
    }

    public static void show(Context context, int messageRes) {
        show(context, context.getString(messageRes));
    }

    /**
     * @param withCancel true adds a negative button that only closes the window
     * @param buttons    labels of the positive and negative buttons (string ids); missing ones are
     *                   "ОК" and "Отмена"
     */
    public static void show(Context context, String message, String title, UserChoiseListener listener,
                            boolean withCancel, int... buttons) {
        show(context, message, title, listener, withCancel, buttons, true, null, null);
    }

    /**
     * @param cancelable false keeps the window open on back and outside taps, so onCancel is not
     *                   called then
     */
    public static void show(final Context context, final String message, final String title,
                            final UserChoiseListener listener, final boolean withCancel, final int[] buttons,
                            final boolean cancelable, final DialogInterface.OnCancelListener onCancel,
                            final DialogInterface.OnDismissListener onDismiss) {
        if (context == null) return;
        AsyncAction.runInMainThread(() -> {
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setOnCancelListener(onCancel)
                    .setOnDismissListener(onDismiss)
                    .setPositiveButton(buttonText(buttons, 0, R.string.message_box_ok), (dialog, which) -> {
                        if (listener != null) listener.OnOkClick();
                    });
            if (!TextUtils.isEmpty(title)) builder.setTitle(title);
            if (withCancel) {
                builder.setNegativeButton(buttonText(buttons, 1, R.string.message_box_cancel), null);
            }
            builder.show();
        });
    }

    private static int buttonText(int[] buttons, int index, int defaultText) {
        return buttons != null && buttons.length > index ? buttons[index] : defaultText;
    }
}
