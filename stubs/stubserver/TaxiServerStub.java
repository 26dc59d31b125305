// Stand-in for the taxi company's server, which cannot be had: a small working replacement in plain
// Java (the JDK's HTTP server, Gson) that the tests and the launcher start in-process on loopback.
// It keeps customers, orders, drivers, cards, bonuses, referrals and auctions in memory and answers
// every command of the app (POST /webapi?q=<command>, form fields) by computing from the request;
// it also serves OSRM-style routes (/route/v1/driving/), Nominatim-style search (/search), Google-style
// place autocomplete and details (/place/autocomplete/json, /place/details/json), the WebView pages
// (/m/apps/...), and SignalR pushes on 9021.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** The server stand-in. Test API: start/stop, getActivationCode, customer, order, setOrderStatus, setBourseStatus, sendCommand, dropPushConnections, lastCalculation. */
public class TaxiServerStub {
    public static final int SIGNALR_PORT = 9021;
    private static final Gson GSON = new Gson();
    private static final String CURRENCY = "₽";
    private static final String[] DISPATCHER_PHONES = {"+78462000000", "+78462000001"};
    /** Tariffs: {id, name, base, per km, per minute, minimum}. */
    private static final Object[][] TARIFFS = {
            {1, "Эконом", 60.0, 12.0, 3.0, 99.0}, {2, "Комфорт", 80.0, 16.0, 4.0, 149.0}, {3, "Бизнес", 150.0, 28.0, 6.0, 299.0}};
    /** Special services: {id, name, price}. */
    private static final Object[][] SPECS = {
            {"childseat", "Детское кресло", 100.0}, {"animal", "Перевозка животного", 150.0}, {"baggage", "Багаж", 50.0}};
    private static final Map<String, String> STATUSES = new LinkedHashMap<>();
    private static final Map<String, String> BOURSE_STATUSES = new LinkedHashMap<>();

    static {
        String[] s = {"search", "Поиск машины", "inway", "Машина в пути", "nearcustomer", "Машина рядом",
                "driverwaitcustomer", "Водитель ожидает", "execute", "Выполняется", "finished", "Выполнен",
                "cancelled", "Отменён", "executornotfound", "Машина не найдена"};
        for (int i = 0; i < s.length; i += 2) STATUSES.put(s[i], s[i + 1]);
        String[] b = {"activenooffers", "Нет предложений", "activewithooffers", "Есть предложения водителей",
                "waitforassignment", "Ожидает назначения", "notassigned", "Водитель не назначен",
                "noofferswaitcomplete", "Предложений не поступило", "assigned", "Водитель назначен"};
        for (int i = 0; i < b.length; i += 2) BOURSE_STATUSES.put(b[i], b[i + 1]);
    }

    public static final class Customer {
        public final int id;
        public final String phone, userKey;
        public String name = "";
        public double balance, bonus;
        public final int promocode;
        public final List<String[]> cards = new ArrayList<>();      // {id, name, enabled}
        public final List<Object[]> referals = new ArrayList<>();   // {name, bonuses, date}
        String referredBy;

        Customer(int id, String phone) {
            this.id = id;
            this.phone = phone;
            userKey = UUID.randomUUID().toString();
            promocode = 100000 + id;
        }
    }

    public static final class Driver {
        public final int id;
        public final String name, phone, car, number;
        public double lat, lon;
        public int azimuth;
        public boolean free = true;

        Driver(int id, String name, String phone, String car, String number, double lat, double lon) {
            this.id = id; this.name = name; this.phone = phone; this.car = car; this.number = number;
            this.lat = lat; this.lon = lon; azimuth = id * 47 % 360;
        }
    }

    public static final class Order {
        public final int id;
        public final Customer customer;
        public final JsonArray points;
        public String status = "search", bourseStatus = "activenooffers";
        public final double cost;
        public final int tariffId, costCalculationId;
        public final boolean cashless;
        public final String date;
        public final List<String> specs;
        public Driver driver;

        Order(int id, Customer customer, JsonArray points, double cost, int tariffId, int costCalculationId,
              boolean cashless, String date, List<String> specs) {
            this.id = id; this.customer = customer; this.points = points; this.cost = cost; this.tariffId = tariffId;
            this.costCalculationId = costCalculationId; this.cashless = cashless; this.date = date; this.specs = specs;
        }

        public boolean isActive() {
            return !status.equals("finished") && !status.equals("cancelled");
        }
    }

    public volatile boolean allowCashOrderByBalance = true, allowCashOrderByCard = true, allowCostCalculation = true;
    /** The group's primary geocoder is Google-style (autocomplete and place details) instead of Nominatim. */
    public volatile boolean googleGeocoder;

    private final Map<String, String> mCodes = new HashMap<>();
    private final List<Customer> mCustomers = new ArrayList<>();
    private final List<Driver> mDrivers = new ArrayList<>();
    private final Map<Integer, Order> mOrders = new LinkedHashMap<>();
    private final Map<Integer, Object[]> mCalculations = new HashMap<>(); // id -> {tariff id, cost}
    private JsonObject mLastCalculation;
    private final List<String> mDeletedAuctions = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mNextCalculation = 1, mNextOrder = 1001;
    private HttpServer mHttp, mSignalR;
    private ExecutorService mExecutor;
    private SignalRHub mHub;

    private TaxiServerStub() {
        String[][] drivers = {{"Иван", "Kia Rio", "а123мр163"}, {"Пётр", "Hyundai Solaris", "в456ко163"},
                {"Сергей", "Skoda Octavia", "е789ну163"}, {"Алексей", "Volkswagen Polo", "к321ст163"},
                {"Дмитрий", "Toyota Camry", "м654ох163"}, {"Олег", "Lada Vesta", "о987ра163"}};
        for (int i = 0; i < drivers.length; i++) {
            Object[] at = StubGeo.ADDRESSES[(i * 3 + 2) % StubGeo.ADDRESSES.length];
            mDrivers.add(new Driver(i + 1, drivers[i][0], "+7927100000" + i, drivers[i][1], drivers[i][2],
                    (Double) at[5] + 0.002 * (i % 3 - 1), (Double) at[6] + 0.003 * (i % 2)));
        }
    }

    /**
     * Starts the server on the loopback address (or the loopback address in the system property
     * "stubserver.host", so that several stand-ins can run side by side) at httpPort (0 = any free port)
     * and SignalR on the same address at 9021.
     */
    public static TaxiServerStub start(int httpPort) throws IOException {
        TaxiServerStub stub = new TaxiServerStub();
        stub.mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName(
                System.getProperty("stubserver.host", InetAddress.getLoopbackAddress().getHostAddress()));
        stub.mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        stub.mHttp.createContext("/", stub::handle);
        stub.mHttp.setExecutor(stub.mExecutor);
        stub.mHub = new SignalRHub(key -> stub.customerByKey(key) != null);
        stub.mSignalR = HttpServer.create(new InetSocketAddress(loopback, SIGNALR_PORT), 0);
        stub.mSignalR.createContext("/", stub.mHub::handle);
        stub.mSignalR.setExecutor(stub.mExecutor);
        stub.mHttp.start();
        stub.mSignalR.start();
        return stub;
    }

    /** The base URL the app's setting SERVER_URL takes to reach this stand-in. */
    public String getUrl() {
        return "http://" + mHttp.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mSignalR.stop(0);
        mExecutor.shutdownNow();
    }

    // ---------- test API ----------

    /** The last activation code "sent by SMS" to the phone, or null. */
    public synchronized String getActivationCode(String phone) {
        return mCodes.get(phone);
    }

    public synchronized Customer customer(String phone) {
        for (Customer c : mCustomers) if (c.phone.equals(phone)) return c;
        return null;
    }

    public synchronized Order order(int id) {
        return mOrders.get(id);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(mOrders.values());
    }

    /** The "data" of the last cost calculation request (q=calc_cost), or null. */
    public synchronized JsonObject lastCalculation() {
        return mLastCalculation;
    }

    /**
     * Changes an order's status (search, inway, nearcustomer, driverwaitcustomer, execute, finished, cancelled,
     * executornotfound): a driver status assigns the nearest free driver, an end frees him (a finished order
     * gives the customer 5% of its cost as bonus), and the customer gets SendCommand("SetOrderStatus", ...).
     */
    public synchronized void setOrderStatus(int orderId, String status) {
        Order order = mOrders.get(orderId);
        order.status = status;
        boolean withDriver = status.equals("inway") || status.equals("nearcustomer")
                || status.equals("driverwaitcustomer") || status.equals("execute");
        if (withDriver && order.driver == null) {
            JsonObject from = order.points.get(0).getAsJsonObject().getAsJsonObject("GeoPoint");
            Driver nearest = null;
            for (Driver d : mDrivers) {
                if (d.free && (nearest == null || distance(d, from) < distance(nearest, from))) nearest = d;
            }
            order.driver = nearest;
            if (nearest != null) nearest.free = false;
            setBourseStatus(orderId, "assigned");
        } else if (!order.isActive()) {
            if (order.driver != null) order.driver.free = true;
            if (status.equals("finished")) order.customer.bonus += Math.round(order.cost * 0.05);
        }
        JsonObject data = new JsonObject();
        data.addProperty("OrderId", orderId);
        data.addProperty("Status", status);
        sendCommand(order.customer.userKey, "SetOrderStatus", data.toString());
    }

    /** Changes an order's auction status; "assigned" takes it off the auction. */
    public synchronized void setBourseStatus(int orderId, String status) {
        Order order = mOrders.get(orderId);
        order.bourseStatus = status.equals("assigned") ? null : status;
        if (order.bourseStatus == null) mDeletedAuctions.add(String.valueOf(orderId));
    }

    /** Drops every SignalR connection, as a lost network does: the clients must notice it themselves. */
    public void dropPushConnections() {
        mHub.dropAll();
    }

    /** Pushes SendCommand(command, data) to the user's SignalR connections. */
    public void sendCommand(String userKey, String command, String data) {
        mHub.sendCommand(userKey, command, data);
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange);
            if (path.equals("/webapi")) {
                Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject answer;
                synchronized (this) {
                    answer = command(query.getOrDefault("q", ""), form, "http://" + exchange.getRequestHeaders().getFirst("Host"));
                }
                sendJson(exchange, answer);
            } else if (path.startsWith("/route/v1/driving/")) {
                sendJson(exchange, osrmRoute(path.substring("/route/v1/driving/".length())));
            } else if (path.equals("/search")) {
                // The request's limit and format parameters are ignored here, so the answer is
                // always a JSON array of at most 10 places, whereas Nominatim honours both.
                send(exchange, 200, "application/json", StubGeo.search(query.getOrDefault("q", ""), 10).toString());
            } else if (path.equals("/place/autocomplete/json")) {
                // No key parameter is checked for autocomplete or place details in this stub,
                // whereas Google's Places web service refuses requests without a valid key.
                sendJson(exchange, StubGeo.autocomplete(query.getOrDefault("input", "")));
            } else if (path.equals("/place/details/json")) {
                sendJson(exchange, StubGeo.placeDetails(query.getOrDefault("place_id", "")));
            } else if (path.startsWith("/m/apps/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, query));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JsonObject command(String q, Map<String, String> f, String base) {
        if (f.getOrDefault("apikey", "").isEmpty()) return fail("Не указан ключ API");
        switch (q) {
            case "activation_key": {
                String code = String.valueOf(1000 + mRandom.nextInt(9000));
                mCodes.put(f.get("phone"), code);
                return ok();
            }
            case "login": {
                String phone = f.get("phone");
                if (phone == null || !f.getOrDefault("code", "").equals(mCodes.get(phone))) return fail("Неверный код активации");
                mCodes.remove(phone);
                Customer customer = customer(phone);
                if (customer == null) mCustomers.add(customer = new Customer(mCustomers.size() + 1, phone));
                return ok("LoginInfo", loginInfo(customer));
            }
            case "get_groupsettings":
                return ok("GroupSettings", obj(
                        "PrimaryGeocoder", obj("Url", base + "/", "Key", "", "Type", googleGeocoder ? "Google" : "Nominatim"),
                        "SecondaryGeocoders", new Object[]{obj("Url", base + "/route/v1/driving/", "Key", "", "Type", "OSRM")},
                        "AllowCashOrderByBalance", allowCashOrderByBalance, "AllowCashOrderByCard", allowCashOrderByCard,
                        "TaximeterMode", "Denied", "AllowCostCalculation", allowCostCalculation, "AllowDriversQueryForWeb", true));
            case "get_drivercoordinates": {
                JsonArray drivers = new JsonArray();
                double lat = Double.parseDouble(f.get("lat")), lon = Double.parseDouble(f.get("lon"));
                for (Driver d : mDrivers) {
                    if (StubGeo.distanceKm(lat, lon, d.lat, d.lon) > Double.parseDouble(f.getOrDefault("radius", "10"))) continue;
                    drivers.add(obj("ID", d.id, "Azimuth", d.azimuth, "Geo", obj("Lat", d.lat, "Lon", d.lon),
                            "Status", obj("ID", d.free ? "free" : "busy", "Name", d.free ? "Свободен" : "Занят")));
                }
                return ok("DriverCoordinates", drivers);
            }
            case "get_route": {
                JsonObject data = JsonParser.parseString(f.get("data")).getAsJsonObject();
                List<double[]> route = StubGeo.route(points(data.getAsJsonArray("routePoints"), "latitude", "longitude"));
                JsonArray routePoints = new JsonArray();
                for (double[] p : route) routePoints.add(obj("latitude", p[0], "longitude", p[1]));
                double km = StubGeo.lengthKm(route);
                return ok("Road", obj("routePoints", routePoints, "totalDistance", Math.round(km),
                        "totalDuration", Math.round(km / StubGeo.SPEED_KMH * 60)));
            }
            case "calc_cost":
                mLastCalculation = JsonParser.parseString(f.get("data")).getAsJsonObject();
                return calcCost(mLastCalculation, f.getOrDefault("promocode", ""), customerByKey(f.getOrDefault("userkey", "")));
        }
        Customer c = customerByKey(f.getOrDefault("userkey", ""));
        if (c == null) return fail("Пользователь не авторизован");
        switch (q) {
            case "get_logininfo":
                return ok("LoginInfo", loginInfo(c));
            case "get_balance":
                return ok("Balance", balance(c));
            case "get_bonus":
                return ok("Bonus", c.bonus);
            case "get_referals": {
                JsonArray referals = new JsonArray();
                for (Object[] r : c.referals) {
                    if (((String) r[2]).compareTo(f.getOrDefault("from", "")) >= 0) referals.add(obj("Name", r[0], "Bonuses", r[1]));
                }
                return ok("Referals", referals);
            }
            case "get_invitationtext":
                return ok("Text", "Дарю скидку 10% на поездки в такси! Укажите промокод \"" + c.promocode
                        + "\" при заказе в приложении: " + base + "/m/apps/invite/index.html?code=" + c.promocode);
            case "get_dispatcherphones":
                return ok("Phones", DISPATCHER_PHONES);
            case "get_cards": {
                JsonArray cards = new JsonArray();
                for (String[] card : c.cards) {
                    cards.add(obj("ID", card[0], "Name", card[1], "IsEnabled", Boolean.parseBoolean(card[2]),
                            "ReferenceID", cards.size() + 1, "Service", obj("ID", "bankcard", "Name", "Банковская карта")));
                }
                return ok("Cards", cards);
            }
            case "set_card_enabled":
                for (String[] card : c.cards) {
                    if (card[0].equals(f.get("cardid"))) {
                        card[2] = String.valueOf(Boolean.parseBoolean(f.get("enabled")));
                        return ok();
                    }
                }
                return fail("Карта не найдена");
            case "get_specs": {
                JsonArray specs = new JsonArray();
                for (Object[] spec : SPECS) specs.add(obj("ID", spec[0], "Name", spec[1]));
                return ok("Specs", specs);
            }
            case "get_paysystems":
                return ok("PaySystems", new Object[]{obj("ID", "bankcard", "Name", "Банковская карта", "IsRecurrent", true),
                        obj("ID", "cash", "Name", "Наличные", "IsRecurrent", false)});
            case "get_orders": {
                JsonArray orders = new JsonArray();
                String from = f.getOrDefault("from", ""), to = f.getOrDefault("to", "");
                for (Order o : mOrders.values()) {
                    boolean match = from.isEmpty() && to.isEmpty() ? o.isActive()
                            : o.date.compareTo(from) >= 0 && (to.isEmpty() || o.date.compareTo(to) <= 0);
                    if (o.customer == c && match) orders.add(orderJson(o));
                }
                return ok("Orders", orders);
            }
            case "get_bourse": {
                JsonArray auctions = new JsonArray();
                for (Order o : mOrders.values()) {
                    if (o.customer != c || o.bourseStatus == null || !o.isActive()) continue;
                    JsonObject auction = orderJson(o);
                    auction.add("bourseStatus", obj("ID", o.bourseStatus, "Name", BOURSE_STATUSES.getOrDefault(o.bourseStatus, o.bourseStatus)));
                    auctions.add(auction);
                }
                JsonObject answer = ok("Orders", auctions);
                answer.add("DeletedAuctionIDs", GSON.toJsonTree(mDeletedAuctions));
                answer.add("DeletedOrderIDs", new JsonArray());
                answer.addProperty("Timestamp", System.currentTimeMillis());
                return answer;
            }
            case "add_order":
                return addOrder(c, f);
            case "cancel_order": {
                Order o = mOrders.get(Integer.parseInt(f.getOrDefault("orderid", "0")));
                if (o == null || o.customer != c || !o.isActive() || o.status.equals("execute")) return fail("Отмена заказа невозможна");
                setOrderStatus(o.id, "cancelled");
                return ok("Message", "Заказ №" + o.id + " отменён");
            }
            case "get_driverphoto": {
                Order o = mOrders.get(Integer.parseInt(f.getOrDefault("orderid", "0")));
                if (o == null || o.customer != c) return fail("Заказ не найден");
                return ok("Photo", o.driver == null ? null : Base64.getEncoder().encodeToString(photo(o.driver)));
            }
        }
        return fail("Неизвестная команда: " + q);
    }

    private JsonObject calcCost(JsonObject data, String promocode, Customer c) {
        List<double[]> points = points(data.getAsJsonArray("routePoints"), "latitude", "longitude");
        if (points.isEmpty()) return fail("Укажите адрес подачи");
        double km = data.get("totalDistance").getAsInt() > 0 ? data.get("totalDistance").getAsInt() / 1000.0 : StubGeo.lengthKm(points);
        double min = data.get("totalDuration").getAsInt() > 0 ? data.get("totalDuration").getAsInt() / 60.0 : km / StubGeo.SPEED_KMH * 60;
        double specs = 0;
        for (JsonElement spec : data.getAsJsonArray("specialServices")) specs += specPrice(spec.getAsString());
        Customer owner = promoOwner(promocode);
        boolean promo = owner != null && owner != c;
        JsonArray tariffs = new JsonArray();
        for (Object[] t : TARIFFS) {
            double cost = Math.max((Double) t[5], (Double) t[2] + (Double) t[3] * km + (Double) t[4] * min) + specs;
            cost = Math.round(promo ? cost * 0.9 : cost);
            int id = mNextCalculation++;
            mCalculations.put(id, new Object[]{t[0], cost});
            tariffs.add(obj("basicTariffId", t[0], "calculatedDistance", Math.round(km * 10) / 10.0, "cost", cost,
                    "costCalculationId", id, "tariffDescription", t[1], "currency", CURRENCY,
                    "costDetails", String.format(java.util.Locale.US, "%.1f км, %d мин", km, Math.round(min))
                            + (promo ? ", скидка 10% по промокоду" : owner != null ? ", свой промокод не действует" : promocode.isEmpty() ? "" : ", промокод не найден")));
        }
        return ok("Tariffs", tariffs);
    }

    private JsonObject addOrder(Customer c, Map<String, String> f) {
        Object[] calc = mCalculations.get(Integer.parseInt(f.getOrDefault("costcalculationid", "0")));
        if (calc == null) return fail("Стоимость заказа устарела, пересчитайте её");
        JsonArray points = JsonParser.parseString(f.get("points")).getAsJsonArray();
        if (points.size() < 1) return fail("Не указан адрес подачи");
        List<String> specs = new ArrayList<>();
        for (String spec : f.getOrDefault("specs", "").split(",")) if (!spec.isEmpty()) specs.add(spec);
        String date = f.getOrDefault("date", "");
        if (date.isEmpty()) date = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        Order order = new Order(mNextOrder++, c, points, (Double) calc[1], (Integer) calc[0],
                Integer.parseInt(f.get("costcalculationid")), Boolean.parseBoolean(f.get("cashless")), date, specs);
        mOrders.put(order.id, order);
        Customer owner = promoOwner(f.getOrDefault("promocode", ""));
        if (owner != null && owner != c && c.referredBy == null) {
            c.referredBy = owner.userKey;
            owner.bonus += 50;
            owner.referals.add(new Object[]{c.name.isEmpty() ? c.phone : c.name, 50.0, date});
        }
        return ok("Order", orderJson(order));
    }

    // ---------- JSON of the models ----------

    private JsonObject loginInfo(Customer c) {
        JsonArray phoneNumbers = new JsonArray();
        for (String phone : DISPATCHER_PHONES) phoneNumbers.add(obj("Number", phone, "Type", "driverdispatcherphone"));
        return obj("ID", c.id, "AccountID", 100000 + c.id, "Name", c.name, "Login", c.phone, "Currency", CURRENCY,
                "IsCustomer", true, "Affiliate", true, "Promocode", c.promocode, "UserKey", c.userKey,
                "Balance", balance(c), "Phones", new Object[]{obj("Number", c.phone, "Type", "mobile")},
                "Owner", obj("ID", 1, "AccountID", 1, "Name", "Такси Поволжье", "Currency", CURRENCY, "CashlessOrder", true,
                        "TakePartInAffiliateProgram", true, "AllowDriversQueryForWeb", true, "Phones", DISPATCHER_PHONES,
                        "PhoneNumbers", phoneNumbers));
    }

    private JsonObject balance(Customer c) {
        return obj("AccountID", 100000 + c.id, "Value", c.balance, "Credit", 0.0, "Locked", 0.0, "Currency", CURRENCY);
    }

    private JsonObject orderJson(Order o) {
        JsonArray specs = new JsonArray();
        for (String spec : o.specs) specs.add(obj("ID", spec, "Name", specName(spec)));
        String tariff = "";
        for (Object[] t : TARIFFS) if (t[0].equals(o.tariffId)) tariff = (String) t[1];
        JsonObject json = obj("ID", o.id, "AuctionID", o.id, "Status", obj("ID", o.status, "Name", STATUSES.getOrDefault(o.status, o.status)),
                "Route", obj("Points", o.points), "Cost", o.cost, "Currency", CURRENCY, "IsCashless", o.cashless,
                "IsRush", false, "Date", o.date, "Specs", specs,
                "Tariff", obj("ID", o.tariffId, "Name", tariff, "Cost", o.cost, "CostCalculationID", o.costCalculationId));
        if (o.driver != null) {
            Driver d = o.driver;
            json.add("Driver", obj("ID", d.id, "Status", "busy", "Azimuth", d.azimuth, "Geo", obj("Lat", d.lat, "Lon", d.lon),
                    "Phones", new Object[]{obj("Number", d.phone, "Type", "mobilework")}));
            json.add("Car", obj("ID", d.id, "Name", d.car, "Number", d.number, "Properties", new String[0]));
        }
        return json;
    }

    /** A driver's photo: a PNG portrait drawn in his own colours. */
    private static byte[] photo(Driver d) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(d.id * 0.17f % 1, 0.3f, 0.95f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.getHSBColor(d.id * 0.17f % 1, 0.6f, 0.5f));
        g.fillOval(28, 14, 40, 40);
        g.fillRoundRect(14, 60, 68, 50, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Only the path's coordinates are read: the overview and geometries options are ignored, so
     * the geometry is always full GeoJSON, whereas OSRM defaults to an encoded polyline.
     */
    private static JsonObject osrmRoute(String coordinates) {
        List<double[]> waypoints = new ArrayList<>();
        for (String lonLat : coordinates.split(";")) {
            String[] p = lonLat.split(",");
            waypoints.add(new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[0])});
        }
        if (waypoints.size() < 2) return obj("code", "InvalidQuery", "message", "Нужно минимум две точки");
        // Unlike OSRM, which follows the road network with its profile's speeds, this route is
        // straight segments between the waypoints with a point about every 200 m. Its distance is
        // their great-circle length and its duration assumes a fixed 30 km/h. The answer also
        // carries no legs and no waypoints array.
        List<double[]> route = StubGeo.route(waypoints);
        JsonArray line = new JsonArray();
        for (double[] p : route) line.add(GSON.toJsonTree(new double[]{p[1], p[0]}));
        double meters = StubGeo.lengthKm(route) * 1000;
        JsonObject r = obj("distance", meters, "duration", meters / 1000 / StubGeo.SPEED_KMH * 3600,
                "geometry", obj("type", "LineString", "coordinates", line));
        return obj("code", "Ok", "routes", new Object[]{r});
    }

    /** The WebView pages: the card page binds the card typed in on finish.html, the others only link to it. */
    private String page(String path, Map<String, String> q) {
        String userKey = q.getOrDefault("userkey", "");
        if (path.endsWith("/finish.html")) {
            Customer c;
            synchronized (this) {
                c = customerByKey(userKey);
                String number = q.getOrDefault("card", "").replaceAll("\\D", "");
                if (c != null && number.length() >= 4) {
                    c.cards.add(new String[]{"card" + (c.cards.size() + 1), "**** " + number.substring(number.length() - 4), "true"});
                }
            }
            return "<html><body><p>Готово</p></body></html>";
        }
        if (path.startsWith("/m/apps/cards/")) {
            return "<html><body><form action=\"finish.html\"><input type=\"hidden\" name=\"userkey\" value=\""
                    + userKey.replaceAll("[^\\w-]", "") + "\"><input name=\"card\" placeholder=\"Номер карты\">"
                    + "<button type=\"submit\">Привязать карту</button></form></body></html>";
        }
        return "<html><body><a href=\"finish.html\">Готово</a></body></html>";
    }

    // ---------- helpers ----------

    private Customer customerByKey(String userKey) {
        synchronized (this) {
            for (Customer c : mCustomers) if (c.userKey.equals(userKey)) return c;
        }
        return null;
    }

    private Customer promoOwner(String promocode) {
        // the app shows the account ID as the customer's promo code (BonusInformationActivity, InvitationsFragment)
        for (Customer c : mCustomers) {
            if (String.valueOf(c.promocode).equals(promocode.trim())) return c;
        }
        return null;
    }

    private static double specPrice(String id) {
        for (Object[] s : SPECS) if (s[0].equals(id)) return (Double) s[2];
        return 0;
    }

    private static String specName(String id) {
        for (Object[] s : SPECS) if (s[0].equals(id)) return (String) s[1];
        return id;
    }

    private static double distance(Driver d, JsonObject geo) {
        return StubGeo.distanceKm(d.lat, d.lon, geo.get("Lat").getAsDouble(), geo.get("Lon").getAsDouble());
    }

    private static List<double[]> points(JsonArray array, String lat, String lon) {
        List<double[]> points = new ArrayList<>();
        for (JsonElement e : array) {
            points.add(new double[]{e.getAsJsonObject().get(lat).getAsDouble(), e.getAsJsonObject().get(lon).getAsDouble()});
        }
        return points;
    }

    private static JsonObject ok(Object... fields) {
        JsonObject answer = obj(fields);
        answer.addProperty("Success", true);
        return answer;
    }

    private static JsonObject fail(String message) {
        return obj("Success", false, "Message", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString());
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
