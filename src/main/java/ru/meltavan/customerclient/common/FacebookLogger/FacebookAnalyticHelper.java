package ru.meltavan.customerclient.common.FacebookLogger;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.LogUtil;

/**
 * Класс, отвечающий за логирование событий клиентского приложения во фэйсбуке.
 */
public class FacebookAnalyticHelper {
    /**
     * This stays null until InitSdk succeeds, and every event method returns early while it is
     * null.
     */
    private static AppEventsLogger eventLogger = null;

    /**
     * These names are sent to the event logger exactly as written, so renaming one starts a new
     * event series.
     */
    private class CustomEventsConstants {
        public final static String EVENT_NAME_INVITE_FRIENDS = "sedi_custom_invite_friends";
        public final static String EVENT_NAME_PURCHASED = "sedi_custom_purchased";
        public final static String EVENT_NAME_PURCHASE_CANCELLED = "sedi_custom_purchase_cancelled";
        public final static String EVENT_NAME_LOGIN = "sedi_custom_login";
        public final static String EVENT_NAME_DRIVER_VIEW_OFFER = "sedi_custom_driver_view_offer";
        public final static String EVENT_NAME_DRIVER_TAKE_ORDER = "sedi_custom_driver_take_order";
        public final static String EVENT_NAME_DRIVER_REJECT_OFFER = "sedi_custom_driver_reject_offer";
    }

    public enum Constants {
        SMS("SMS"), eMail("EMAIL");

        Constants(String value) {
        }
    }


    /**
     * This is set on the first logged geolocation and never reset, so FindLocation is reported at
     * most once per process from AddEventGeolocation.
     */
    private static boolean findLocationAlreadyLogged = false;
    private static boolean initFacebook = false;

    /**
     * Инициализация Фейсбука
     * @param application Экземпляр класса приложения
     */
    public static void InitSdk(Application application) {
        Context context = application.getApplicationContext();
        // An empty facebook_app_id resource disables analytics, and eventLogger stays null.
        if (context.getString(R.string.facebook_app_id).length() == 0) {
            LogUtil.log(1, "Facebook not initialized");
            initFacebook = false;
            return;
        }
        LogUtil.log(1,"Facebook initialized");
        initFacebook = true;
        // The SDK is initialized before the app is activated and before the logger is created.
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(application);
        eventLogger = AppEventsLogger.newLogger(context);
    }

    private static boolean allowLogEvent() {
        return eventLogger != null;
    }

    /**
     * Maps true to "success" and false to "fail".
     */
    private static String Boolean2StringParam(Boolean val){
        return val ? "success" : "fail";
    }

    private static String DateTime2StringParam(DateTime val){
        return val.toString();
    }

    /**
     * Регистрация.
     * Пользователь завершил регистрацию.
     * @param type Способ регистрации
     */
    public static void AddEventCompletedRegistration(String type) {
        if (!allowLogEvent()) return;
       // Both checks pass only after a successful InitSdk, because eventLogger is assigned only on
       // the path that sets initFacebook.
       if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, type);
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * Геолокация.
     * Определение координат.
     * @param success Флаг успешности завершения определения координат.
     */
    public static void AddEventGeolocation(boolean success) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
       // A repeated call is dropped before any params are built.
       if (findLocationAlreadyLogged) return;
        findLocationAlreadyLogged = true;

        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, Boolean2StringParam(success));
        eventLogger.logEvent("FindLocation", params);
    }

    /**
     * Геолокация.
     * Попытка угадать адрес.
     * @param attempt Номер попытки
     * @param success Флаг успешности завершения
     */
    public static void AddEventSearchAddress(int attempt, boolean success) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "address");
        // The attempt number goes into the search string param as text: attempt 3 becomes "3".
        params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, Integer.toString(attempt));
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, Boolean2StringParam(success));
        // This uses the same event name as AddEventGeolocation. It is told apart by the "address"
        // content type, and it is not limited by findLocationAlreadyLogged.
        eventLogger.logEvent("FindLocation", params);
    }

    /**
     * Дополнительные услуги.
     * Просмотр доп.услуг.
     */
    public static void AddEventViewSpecialServices() {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "special services");
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    /**
     * Дополнительные услуги.
     * Выбор одной услуги.
     * @param description Описание выбранной услуги
     * @param price Цена выбранной услуги
     * @param currency Валюта
     */
    public static void AddEventSelectSpecialService(String description, double price, String currency) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "special service");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, description);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // The price is logged as the numeric event value, not as a param.
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,price, params);
    }

    /**
     * Заказ.
     * Переключение типа заказа.
     * @param isRush true - Срочный завказ,  false - Предварительный
     */
    public static void AddEventChangeOrderType(boolean isRush) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, isRush ? "rush": "preliminary");
        eventLogger.logEvent("Schedule", params);
    }

    private static String GetOrderDescription(String startPoint, DateTime orderDateTime)
    {
        return DateTime2StringParam(orderDateTime) + "; " + startPoint;
    }

    /**
     * Каталог услуг.
     * Просмотр тарифов на услуги.
     * @param startPoint Точка старта
     * @param orderDateTime Дата и время заказа
     * @param orderType Тип заказа
     * @param cost Стоимость заказа
     * @param currency Валюта
     */
    public static void AddEventViewTariffs(String startPoint, DateTime orderDateTime, int orderType, double cost, String currency) {
        // Only the currency is put in the params, and the cost becomes the event value.
        // startPoint, orderDateTime and orderType are not sent.
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, cost, params);
    }

    /**
     * Этапы выполнения заказа.
     * Выбор тарифа и оплата.
     * @param startPoint Точка старта
     * @param orderDateTime Дата и время заказа
     * @param orderType Тип заказа
     * @param cost Стоимость заказа
     * @param currency Валюта
     */
    public static void AddEventSelectTariff(String startPoint, DateTime orderDateTime, int orderType, double cost, String currency) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, cost, params);
    }

    /**
     * Этапы выполнения заказа.
     * Добавлен заказ.
     * @param startPoint Точка старта
     * @param orderDateTime Дата и время заказа
     * @param orderType Тип заказа
     * @param cost Стоимость заказа
     * @param currency Валюта
     */
    public static void AddEventAddOrder(String startPoint, DateTime orderDateTime, int orderType, double cost, String currency) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_PURCHASED, cost, params);
    }

    /**
     * Этапы выполнения заказа.
     * Заказ отменён.
     * @param orderId Номер заказа
     * @param isManual true - при помощи оператора, false - не при помощи оператора.
     */
    public static void AddEventCancelOrder(int orderId, boolean isManual) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, Integer.toString(orderId));
        // The manual flag is reported through the success param: true is sent as "success", false
        // as "fail".
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, Boolean2StringParam(isManual));
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_PURCHASE_CANCELLED, params);
    }

    /**
     * Этапы выполнения заказа.
     * Добавлен рейтинг на выполненный заказ.
     * @param orderId Номер заказа.
     * @param rating Выбранная оценка.
     * @param comment Комментарий.
     */
    public static void AddEventAddRating(int orderId, int rating, String comment) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, Integer.toString(orderId));
        // The chosen rating is sent under the max rating value key.
        params.putString(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, Integer.toString(rating));
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, comment);
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED, params);
    }


    /**
     * Рекомендовать приложение
     * Добавлено приглашение
     * @param friendsCount количество приглашаемых друзей.
     */
    public static void AddEventInviteFriends(int friendsCount) {
        if (!allowLogEvent()) return;
        if (!initFacebook) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, Integer.toString(friendsCount));
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_INVITE_FRIENDS, params);
    }

    /**
     * Вход в аккаунт
     * @param regularAuthorisationMethod флаг регулярной авторизации (не первый вход).
     */
    public static void AddEventLogin(boolean regularAuthorisationMethod) {
        // The login and driver events check only eventLogger, which gives the same result as also
        // checking initFacebook.
        if (!allowLogEvent()) return;
        Bundle params;
        params = new Bundle();
        // true (a regular login) is sent as "success", false (a first login) as "fail".
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, Boolean2StringParam(regularAuthorisationMethod));
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_LOGIN, params);
    }

    /**
     * События, связанные с деятельностью водителя.
     * Водитель вызвал окно "Информация о заказе".
     * @param cost Стоимость заказа
     * @param currency Валюта
     * @param orderId Номер заказа
     */
    public static void AddEventDriverViewOffer(int orderId, double cost, String currency) {
        if (!allowLogEvent()) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, Integer.toString(orderId));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "offer");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // The driver events share the "offer" content type and differ only by event name. The cost
        // is the event value.
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_DRIVER_VIEW_OFFER, cost, params);
    }

    /**
     * События, связанные с деятельностью водителя.
     * Водитель взял заказ, нажатием на кнопку «Взять заказ».
     * @param cost Стоимость заказа
     * @param currency Валюта
     * @param orderId Номер заказа
     */
    public static void AddEventDriverTakeOrder(int orderId, double cost, String currency) {
        if (!allowLogEvent()) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, Integer.toString(orderId));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "offer");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_DRIVER_TAKE_ORDER, cost, params);
    }

    /**
     * События, связанные с деятельностью водителя.
     * Водитель отклонил заказ.
     * @param cost Стоимость заказа
     * @param currency Валюта
     * @param orderId Номер заказа
     */
    public static void AddEventDriverRejectOffer(int orderId, double cost, String currency) {
        if (!allowLogEvent()) return;
        Bundle params;
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, Integer.toString(orderId));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "offer");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        eventLogger.logEvent(CustomEventsConstants.EVENT_NAME_DRIVER_REJECT_OFFER, cost, params);
    }

}
