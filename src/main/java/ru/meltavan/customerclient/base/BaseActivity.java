/*
 * Base screen that stores itself in the static Instance on every create and resume, so other code
 * can reach the latest active screen. A static flag marks a pending permission request and is
 * cleared when any permission result arrives. The two-step sign-in dialog keeps its step in the
 * visibility of the code field. The first press requests an SMS code for the phone, and the second
 * logs in with phone and code. On success onSignedIn publishes the login data, sets App.isAuth,
 * logs analytics and tells the main screen, if it exists, that the user is authorized.
 */
package ru.meltavan.customerclient.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Customer._LoginInfo;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Общая основа экранов: текущий экран (Instance), заголовок, вибро и вход по номеру телефона.
 */
public class BaseActivity extends AppCompatActivity {

    /** Экран, который сейчас на переднем плане (или был последним). */
    public static BaseActivity Instance;

    /**
     * Пользователь хотел платить не наличными, но не вошёл: после входа оплата переключается
     * (MenuOptionsFragment).
     */
    public static boolean isNeedToCashToDriver = false;

    /** Запрос разрешений уже показан: не спрашивать повторно, пока не придёт ответ. */
    private static boolean sShowLocationPermissions = false;

    private AlertDialog mRegistrationDialog;

    public static void setShowLocationPermissions(boolean show) {
        sShowLocationPermissions = show;
    }

    public static boolean isShowLocationPermissions() {
        return sShowLocationPermissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in both onCreate and onResume, so a screen that comes back to the front becomes
        // Instance again.
        Instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Instance = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared for every requestCode, not only for location requests.
        setShowLocationPermissions(false);
    }

    public Vibrator getVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void updateTitle(int titleRes, int iconRes) {
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar leaves the title and icon untouched.
        if (actionBar == null) return;
        actionBar.setTitle(titleRes);
        actionBar.setIcon(iconRes);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The int is passed to setElevation, which takes pixels.
     */
    public void trySetElevation(int elevation) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    /**
     * Вход с экрана, которому он обязателен: отказ от входа закрывает экран.
     */
    public void showRegistrationDialog(Context context) {
        showRegistrationDialog(context, true);
    }

    /**
     * Вход по номеру телефона: сервер присылает SMS с кодом, код подтверждает вход.
     *
     * @param closeOnCancel закрыть экран context, если пользователь отказался от входа
     */
    public void showRegistrationDialog(Context context, boolean closeOnCancel) {
        // A second call while the dialog is open returns here, so its closeOnCancel value is
        // ignored.
        if (mRegistrationDialog != null && mRegistrationDialog.isShowing()) return;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_registration, null);
        EditText etPhone = view.findViewById(R.id.et_registration_phone);
        EditText etCode = view.findViewById(R.id.et_registration_code);
        Button btnNext = view.findViewById(R.id.btn_registration_next);
        etPhone.setText(Prefs.getString("USER_PHONE"));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.main_registration_title)
                .setView(view)
                .setNegativeButton(R.string.main_registration_cancel, (d, which) -> d.cancel())
                .create();
        // Fires for the negative button (it calls cancel), back press and outside touch. dismiss()
        // after a successful login does not trigger it, so a signed-in screen is never finished
        // here.
        dialog.setOnCancelListener(d -> {
            isNeedToCashToDriver = false;
            onRegistrationCancelled();
            if (closeOnCancel && context instanceof Activity) ((Activity) context).finish();
        });

        btnNext.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            // A hidden code field means step one, requesting the SMS code. A visible one means
            // step two, logging in.
            if (etCode.getVisibility() != View.VISIBLE) {
                if (TextUtils.isEmpty(phone)) {
                    etPhone.setError(getString(R.string.main_registration_enter_phone));
                    return;
                }
                // Disabled while a request runs so repeated taps cannot send duplicates; both
                // callbacks enable it again.
                btnNext.setEnabled(false);
                // The Boolean result is not inspected: any response moves the dialog to the code
                // step.
                AsyncAction.run(() -> ServerManager.GetInstance().requestActivationCode(phone), new IActionFeedback<Boolean>() {
                    @Override
                    public void onResponse(Boolean sent) {
                        btnNext.setEnabled(true);
                        // Locking the phone field keeps the number used at login equal to the one
                        // the code was sent to.
                        etPhone.setEnabled(false);
                        etCode.setVisibility(View.VISIBLE);
                        btnNext.setText(R.string.main_registration_login);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        btnNext.setEnabled(true);
                        MessageBox.show(context, e.getMessage());
                    }
                });
            } else {
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    etCode.setError(getString(R.string.main_registration_enter_code));
                    return;
                }
                btnNext.setEnabled(false);
                AsyncAction.run(() -> ServerManager.GetInstance().login(phone, code), new IActionFeedback<_LoginInfo>() {
                    @Override
                    public void onResponse(_LoginInfo loginInfo) {
                        btnNext.setEnabled(true);
                        // Dismissed before onSignedIn, so the dialog is gone before the main
                        // screen and the screen's reload react to the login.
                        dialog.dismiss();
                        onSignedIn(loginInfo);
                        // Экран, которому нужен вход, загружает данные заново.
                        if (context instanceof Activity && !(context instanceof MainActivity)) {
                            ((Activity) context).recreate();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        btnNext.setEnabled(true);
                        MessageBox.show(context, e.getMessage());
                    }
                });
            }
        });

        // Kept so the guard at the start of this method sees an open dialog.
        mRegistrationDialog = dialog;
        dialog.show();
    }

    /** Пользователь отказался от входа. */
    protected void onRegistrationCancelled() {
    }

    /**
     * Вход состоялся (ключ и телефон уже в Prefs): данные пользователя, аналитика, работа с заказами
     * на главном экране.
     */
    private void onSignedIn(_LoginInfo loginInfo) {
        Collections.me().setLoginInfo(loginInfo);
        App.isAuth = true;
        FacebookAnalyticHelper.AddEventCompletedRegistration("phone");
        FacebookAnalyticHelper.AddEventLogin(false);
        // Without an open main screen, only the shared login state and the auth flag are updated.
        if (MainActivity.MainActivityInstance != null) {
            MainActivity.MainActivityInstance.onUserAuthorized();
        }
    }
}
