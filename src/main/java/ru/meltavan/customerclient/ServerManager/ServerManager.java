/*
 * Sends every server command as a form POST through post, which adds the API key from resources
 * and the user key saved in Prefs, then parses the reply as a JSON object. Most public methods go
 * through command, which turns a missing or false Success into an exception carrying the server's
 * Message. They then pick one field out of the answer and map it with Gson. login saves
 * USER_AUTH_KEY, which every later request sends, so it must run before calls that need a
 * signed-in user. getDriverPhoto alone starts its own thread, and getDispatherPhone also writes
 * into the shared Collections user.
 */
package ru.meltavan.customerclient.ServerManager;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.BankCard;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.NameId;
import ru.meltavan.customerclient.NewDataSharing.PaymentSystem;
import ru.meltavan.customerclient.NewDataSharing._BourseInfo;
import ru.meltavan.customerclient.NewDataSharing._CalculateRouteObjectJson;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.NewDataSharing._Referal;
import ru.meltavan.customerclient.NewDataSharing.RoutePoint;
import ru.meltavan.customerclient.NewDataSharing.servers_objects.TarriffsJson;
import ru.meltavan.customerclient.NewDataSharing.servers_objects._CalcCostObjectJson;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Customer.Balance;
import ru.meltavan.customerclient.classes.Customer._LoginInfo;
import ru.meltavan.customerclient.classes.GeoLocation.road.Road;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;
import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.enums.InvitationTypes;
import ru.meltavan.customerclient.enums.UserTypes;

/**
 * Команды серверу: POST <GetGroupChannel(false)>/webapi?q=<команда> с полями apikey, userkey и полями команды,
 * ответ JSON с Success/Message. Методы блокирующие (вызываются из фоновых потоков); Success=false
 * превращается в исключение с сообщением сервера.
 */
public class ServerManager {

    /**
     * Matches the pattern _Order uses to read and write its Date, so dates use one format in both
     * directions.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static ServerManager mInstance;

    /**
     * One client serves all calls so connections are reused. A connect slower than 15 s, or a read
     * stall longer than 30 s, makes execute throw, and the caller receives that as the command's
     * exception.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Gson mGson = new Gson();

    /**
     * Created lazily on first use; synchronized so that two threads racing at first use get the
     * same instance.
     */
    public static synchronized ServerManager GetInstance() {
        if (mInstance == null) {
            mInstance = new ServerManager();
        }
        return mInstance;
    }

    private ServerManager() {}

    // ---------- вход ----------

    /** Сервер создаёт код активации и отправляет его SMS на телефон. */
    public boolean requestActivationCode(String phone) throws Exception {
        // command already throws when Success is false or missing, so a value returned here is
        // true.
        return command("activation_key", "phone", phone).get("Success").getAsBoolean();
    }

    /** Вход по коду из SMS; ключ пользователя и телефон сохраняются в Prefs. */
    public _LoginInfo login(String phone, String code) throws Exception {
        // The key is stored before returning so that the next post sends it as userkey; the phone
        // is kept in Prefs under USER_PHONE.
        _LoginInfo loginInfo = mGson.fromJson(command("login", "phone", phone, "code", code), _LoginInfo.class);
        Prefs.setValue("USER_AUTH_KEY", loginInfo.getLoginInfo().getUserKey());
        Prefs.setValue("USER_PHONE", phone);
        return loginInfo;
    }

    public _LoginInfo getLoginInfo() throws Exception {
        return mGson.fromJson(command("get_logininfo"), _LoginInfo.class);
    }

    public _GroupParams getGroupParams() throws Exception {
        // Each setting is read by key; a missing key makes get return null and the following call
        // throw, which fails the whole load.
        JsonObject settings = command("get_groupsettings").getAsJsonObject("GroupSettings");
        // Geocoder is an inner class of _GroupParams, so the params object is built first, with a
        // null primary geocoder and an empty list. The geocoders are attached afterwards, with
        // that object as their outer instance.
        _GroupParams result = new _GroupParams(null, new ArrayList<>(),
                settings.get("AllowCashOrderByBalance").getAsBoolean(),
                settings.get("AllowCashOrderByCard").getAsBoolean(),
                settings.get("TaximeterMode").getAsString(),
                settings.get("AllowCostCalculation").getAsBoolean(),
                settings.get("AllowDriversQueryForWeb").getAsBoolean());
        result.setPrimaryGeocoder(toGeocoder(result, settings.getAsJsonObject("PrimaryGeocoder")));
        for (JsonElement geocoder : settings.getAsJsonArray("SecondaryGeocoders")) {
            result.getSecondaryGeocoders().add(toGeocoder(result, geocoder.getAsJsonObject()));
        }
        return result;
    }

    private static _GroupParams.Geocoder toGeocoder(_GroupParams owner, JsonObject json) {
        // Each geocoder JSON object must carry Url, Key and Type as strings.
        return owner.new Geocoder(json.get("Url").getAsString(), json.get("Key").getAsString(), json.get("Type").getAsString());
    }

    // ---------- клиент ----------

    public Balance getCustomerBalance() throws Exception {
        return mGson.fromJson(command("get_balance").get("Balance"), Balance.class);
    }

    public Double getBonus() throws Exception {
        return command("get_bonus").get("Bonus").getAsDouble();
    }

    /** Приглашённые пользователем клиенты начиная с даты from. */
    public ArrayList<_Referal> getReferals(DateTime from) throws Exception {
        // from is required; a null from throws before any request is made.
        return mGson.fromJson(command("get_referals", "from", from.toString(DATE_FORMAT)).get("Referals"),
                new TypeToken<ArrayList<_Referal>>() {}.getType());
    }

    public String getInvitationText(int accountId, UserTypes userType, InvitationTypes invitationType) throws Exception {
        // Enum names are sent, not ordinals, so renaming a UserTypes or InvitationTypes constant
        // changes what the server receives.
        return command("get_invitationtext", "accountid", accountId, "usertype", userType.name(),
                "invitationtype", invitationType.name()).get("Text").getAsString();
    }

    /** Телефоны диспетчерской группы; они же сохраняются в Owner.dispacherPhones пользователя. */
    public List<String> getDispatherPhone() throws Exception {
        List<String> phones = mGson.fromJson(command("get_dispatcherphones").get("Phones"),
                new TypeToken<ArrayList<String>>() {}.getType());
        // The list replaces the phones stored on the shared user's Owner, so code that reads Owner
        // afterwards sees this result.
        Collections.me().getUser().getOwner().setDispacherPhones(phones);
        return phones;
    }

    public ArrayList<BankCard> getPaymentCards() throws Exception {
        // Gson returns null when Cards is absent, and PaymentCards.update treats a null list as no
        // cards.
        return mGson.fromJson(command("get_cards").get("Cards"), new TypeToken<ArrayList<BankCard>>() {}.getType());
    }

    /** Разрешить или запретить оплату картой; true при успехе. */
    public Boolean setPaymentCardEnabled(String cardId, boolean enabled) throws Exception {
        return command("set_card_enabled", "cardid", cardId, "enabled", enabled).get("Success").getAsBoolean();
    }

    public ArrayList<PaymentSystem> getPaymentSystems() throws Exception {
        return mGson.fromJson(command("get_paysystems").get("PaySystems"), new TypeToken<ArrayList<PaymentSystem>>() {}.getType());
    }

    // ---------- заказы ----------

    /** Дополнительные услуги группы, которые клиент может добавить к заказу. */
    public ArrayList<NameId> getSpecialServices() throws Exception {
        return mGson.fromJson(command("get_specs").get("Specs"), new TypeToken<ArrayList<NameId>>() {}.getType());
    }

    /** Заказы клиента (ответ сервера целиком, разбирает ParserManager.parseOrders); без дат — активные. */
    public JsonObject getOrders(DateTime from, DateTime to) throws Exception {
        // Null dates are sent as empty from and to fields rather than left out.
        return command("get_orders",
                "from", from == null ? "" : from.toString(DATE_FORMAT),
                "to", to == null ? "" : to.toString(DATE_FORMAT));
    }

    /** Аукционы (тендерные заказы) клиента. */
    public _BourseInfo getBourse() throws Exception {
        return mGson.fromJson(command("get_bourse"), _BourseInfo.class);
    }

    /** Отмена заказа; отказ сервера не исключение, а Success=false с причиной в Message. */
    public Server cancelOrder(int orderId) throws Exception {
        // Because this calls post rather than command, HTTP errors and unparsable bodies still
        // throw, but a refusal comes back as a Server object for the caller to check.
        return mGson.fromJson(post("cancel_order", "orderid", orderId), Server.class);
    }

    /** Фото водителя заказа во временный файл; null, если фото нет. Ответ приходит из фонового потока. */
    public void getDriverPhoto(int orderId, IActionFeedback<File> feedback) {
        // The transfer blocks, so it runs on a new thread; feedback is called on that thread, and
        // UI work must be moved to the main thread by the caller.
        new Thread(() -> {
            File file = null;
            try {
                JsonElement photo = command("get_driverphoto", "orderid", orderId).get("Photo");
                if (photo != null && !photo.isJsonNull()) {
                    // The photo arrives as Base64 text. It is decoded and written to a temp file
                    // whose name starts with the order id; for order 42 the name starts with
                    // driver_42, and the null suffix gives .tmp.
                    file = File.createTempFile("driver_" + orderId, null);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(Base64.decode(photo.getAsString(), Base64.DEFAULT));
                    }
                }
            } catch (Exception e) {
                // Returning here keeps onResponse from also running after a failure, so only one
                // of the two callbacks fires.
                feedback.onFailure(e);
                return;
            }
            // file stays null when Photo is absent or JSON null; that is how the caller learns
            // there is no photo.
            feedback.onResponse(file);
        }).start();
    }

    /** Маршрут по точкам через сервер ("новое API"): расстояние в км, время в минутах. */
    public Road getRoad(ArrayList<LatLong> points) throws Exception {
        // The points keep their order as RoutePoints, so the first point stays the start of the
        // route.
        List<RoutePoint> routePoints = new ArrayList<>();
        for (LatLong point : points) {
            routePoints.add(new RoutePoint(point.Latitude, point.Longitude));
        }
        _CalculateRouteObjectJson route = new _CalculateRouteObjectJson(DateTime.NowTStyle(), routePoints);
        // The route object, stamped with the current time, is sent as a JSON string in the data
        // field, and the answer's Road field is mapped back.
        return mGson.fromJson(command("get_route", "data", mGson.toJson(route)).get("Road"), Road.class);
    }

    /** Расчёт стоимости по тарифам группы; промокод (если есть) даёт скидку. */
    public List<TarriffsJson> calculateCost(_CalcCostObjectJson calc, String promocode) throws Exception {
        return mGson.fromJson(command("calc_cost", "data", mGson.toJson(calc), "promocode", promocode).get("Tariffs"),
                new TypeToken<ArrayList<TarriffsJson>>() {}.getType());
    }

    /** Регистрация заказа (точки маршрута, тариф расчёта, оплата, время предварительного (не срочного) заказа, услуги); возвращает заказ, как его записал сервер. */
    public _Order registerOrder(_Order order, String phone, String promocode) throws Exception {
        // Points go as a JSON array that Gson builds from each _Point's fields. A rush order sends
        // an empty date; otherwise getDateTime is sent, which is now if the order has no date.
        // Specs are the IDs joined by commas, so IDs 3 and 7 give "3,7".
        JsonObject answer = command("add_order",
                "phone", phone,
                "points", mGson.toJson(order.getRoute().getPoints()),
                "tariffid", order.getTariff().getID(),
                "costcalculationid", order.getTariff().getCostCalculationID(),
                "cashless", order.isCashless(),
                "date", order.isRush() ? "" : order.getDateTime().toString(DATE_FORMAT),
                "specs", TextUtils.join(",", order.getSpecsListID()),
                "promocode", promocode);
        // The answer's Order is returned, not the argument, so fields the argument lacks, such as
        // ID, come only from this object.
        return mGson.fromJson(answer.get("Order"), _Order.class);
    }

    // ---------- транспорт ----------

    /** Команда, ответ которой обязан быть успешным. */
    private JsonObject command(String command, Object... fields) throws Exception {
        // A reply without Success counts as a failure, just like Success=false.
        JsonObject answer = post(command, fields);
        if (!answer.has("Success") || !answer.get("Success").getAsBoolean()) {
            JsonElement message = answer.get("Message");
            // The exception text is the server's Message, or the generic R.string.Error text when
            // Message is absent or JSON null.
            throw new Exception(message == null || message.isJsonNull()
                    ? App.getContext().getString(R.string.Error) : message.getAsString());
        }
        return answer;
    }

    /** fields: пары имя, значение. */
    private JsonObject post(String command, Object... fields) throws Exception {
        // userkey is read from Prefs again on every call, so a new login takes effect from the
        // next request.
        FormBody.Builder body = new FormBody.Builder()
                .add("apikey", App.getContext().getString(R.string.sediApiKey))
                .add("userkey", Prefs.getString("USER_AUTH_KEY"));
        // fields are name, value pairs, with a name at each even index and its value right after
        // it. For example, ("orderid", 42) adds orderid=42. Values pass through String.valueOf, so
        // booleans become true or false and a null value is sent as the text null. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.add((String) fields[i], String.valueOf(fields[i + 1]));
        }
        Request request = new Request.Builder()
                .url(Server.GetGroupChannel(false) + "/webapi?q=" + command)
                .post(body.build())
                .build();
        // try-with-resources closes the response on both the error path and the success path,
        // which releases the connection.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status throws before the body is read; a 500 gives the Error text
                // followed by ": HTTP 500".
                throw new Exception(App.getContext().getString(R.string.Error) + ": HTTP " + response.code());
            }
            // The body must be a JSON object; an array or a plain value makes getAsJsonObject
            // throw IllegalStateException.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
