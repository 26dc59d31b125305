/*
 * Shows Android toasts by handing the work to AsyncAction.runInMainThread, with the static
 * BaseActivity.Instance as context. The long and short variants only fix the duration, and
 * ShowCustomToast also vibrates before showing its toast.
 */
package ru.meltavan.customerclient.common.Toast;

import android.widget.Toast;

import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;

public class ToastHelper {
    public static void showToast(final String text, final int length) {
        // BaseActivity.Instance is read when the queued lambda runs, not when this method is
        // called, so it must still be set at that moment.
        AsyncAction.runInMainThread(() -> Toast.makeText(BaseActivity.Instance, text, length).show());
    }

    public static void showLongToast(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void ShowCustomToast(final String text, final int vibroDuration, final int toastDuration) {
        AsyncAction.runInMainThread(() -> {
            BaseActivity.Instance.getVibrator().vibrate(vibroDuration);
            Toast.makeText(BaseActivity.Instance, text, toastDuration).show();
        });
    }
}
