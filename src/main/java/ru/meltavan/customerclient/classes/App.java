package ru.meltavan.customerclient.classes;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import ru.meltavan.customer.BuildConfig;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.Customer._LoginInfo;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Приложение: флаги бренда сборки, признак входа и восстановление сессии при старте.
 * WorkManager инициализируется по требованию через Configuration.Provider.
 */
public class App extends Application implements Configuration.Provider {

    /** Пользователь вошёл (есть ключ USER_AUTH_KEY и сервер его принял). */
    public static boolean isAuth = false;

    // Флаги бренда берутся из flavour сборки; эта сборка (flavor_zakaz_taxi) — ни один из них.
    public static boolean isTaxphone = "flavor_taxphone".equals(BuildConfig.FLAVOR);
    public static boolean isGoodstyle = "flavor_goodstyle".equals(BuildConfig.FLAVOR);
    public static boolean isTaxiLive = "flavor_taxilive".equals(BuildConfig.FLAVOR);
    public static boolean isMyTaxi = "flavor_mytaxi".equals(BuildConfig.FLAVOR);

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Prefs.init(this);
        // Язык приложения (расчёт стоимости, веб-страницы, звуки): тексты приложения только русские.
        if (TextUtils.isEmpty(Prefs.getString("LOCALE_CODE"))) Prefs.setValue("LOCALE_CODE", "ru");
        FacebookAnalyticHelper.InitSdk(this);
        restoreSession();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Загружает настройки группы и, если ключ пользователя сохранён, данные входа.
     * По готовности главный экран (если он уже открыт) обновляет панель и запускает работу с заказами.
     */
    public void restoreSession() {
        final boolean hasKey = !TextUtils.isEmpty(Prefs.getString("USER_AUTH_KEY"));
        AsyncAction.run(() -> {
            Collections.me().setGroupSettings(ServerManager.GetInstance().getGroupParams());
            return hasKey ? ServerManager.GetInstance().getLoginInfo() : null;
        }, new IActionFeedback<_LoginInfo>() {
            @Override
            public void onResponse(_LoginInfo loginInfo) {
                if (loginInfo != null && loginInfo.getSuccess()) {
                    Collections.me().setLoginInfo(loginInfo);
                    isAuth = true;
                    FacebookAnalyticHelper.AddEventLogin(true);
                }
                if (MainActivity.MainActivityInstance != null) {
                    MainActivity.MainActivityInstance.updateGroupDataUI();
                    if (isAuth) MainActivity.MainActivityInstance.onUserAuthorized();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.log(e);
            }
        });
    }
}
