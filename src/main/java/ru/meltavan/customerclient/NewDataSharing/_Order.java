package ru.meltavan.customerclient.NewDataSharing;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.LINQ.QueryList;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.interfaces.IAction;

/**
 * An order: the one being registered (_OrderRegistrator) or an active one from the server.
 * Date is "yyyy-MM-dd'T'HH:mm:ss"; an empty date means now.
 */
public class _Order {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The route points in driving order: pickup first, destination last.
     */
    public static class Route {
        private QueryList<_Point> Points = new QueryList<>();

        public QueryList<_Point> getPoints() {
            return Points;
        }

        public void addPoint(_Point point) {
            Points.add(point);
        }

        /**
         * Replaces the point at index, or appends it when the route is shorter.
         */
        public void setPoint(int index, _Point point) {
            if (index < Points.size()) {
                Points.set(index, point);
            } else {
                Points.add(point);
            }
        }
    }

    private int ID;
    private long AuctionID;
    private NameId Status = new NameId("", "");
    private Route Route = new Route();
    private _Driver Driver;
    private _Car Car;
    private _Tariff Tariff = new _Tariff();
    private double Cost;
    private String Currency = "";
    private boolean IsCashless;
    private boolean IsRush;
    private String Date = "";
    private ArrayList<NameId> Specs = new ArrayList<>();
    private transient ArrayList<LatLong> mRoad;

    public _Order() {
    }

    public int getID() {
        return ID;
    }

    public long getAuctionID() {
        return AuctionID;
    }

    public void setAuctionID(long auctionID) {
        AuctionID = auctionID;
    }

    public NameId getStatus() {
        return Status;
    }

    public Route getRoute() {
        return Route;
    }

    public _Driver getDriver() {
        return Driver;
    }

    /**
     * The assigned car, e.g. "Sedan A123"; null while no car is assigned.
     */
    public String getDriverCarInfo() {
        return Car == null ? null : Car.getCarInfo();
    }

    public _Tariff getTariff() {
        return Tariff;
    }

    public void setTariff(_Tariff tariff) {
        Tariff = tariff;
    }

    public _Tariff getOrderTariff() {
        return Tariff;
    }

    public double getCost() {
        return Cost;
    }

    public String getCurrency() {
        return Currency;
    }

    public boolean isCashless() {
        return IsCashless;
    }

    public void setCashless(boolean cashless) {
        IsCashless = cashless;
    }

    /**
     * Stores the payment choice, then runs action (may be null).
     */
    public void setCashless(boolean cashless, IAction action) {
        IsCashless = cashless;
        if (action != null) action.action();
    }

    public boolean isRush() {
        return IsRush;
    }

    public void setRush(boolean rush) {
        IsRush = rush;
    }

    public DateTime getDateTime() {
        return TextUtils.isEmpty(Date) ? DateTime.Now() : DateTime.fromString(Date, DATE_PATTERN);
    }

    public void setDateTime(DateTime dateTime) {
        Date = dateTime == null ? "" : dateTime.toString(DATE_PATTERN);
    }

    /**
     * The order time as the user reads it, e.g. "25.12.2024 14:30".
     */
    public String getNormalDate() {
        return getDateTime().toString("dd.MM.yyyy HH:mm");
    }

    public ArrayList<NameId> getSpecs() {
        return Specs;
    }

    public void setSpecs(ArrayList<NameId> specs) {
        Specs = specs;
    }

    public List<String> getSpecsListID() {
        ArrayList<String> ids = new ArrayList<>();
        for (NameId spec : Specs) {
            ids.add(spec.getID());
        }
        return ids;
    }

    public ArrayList<LatLong> getRoad() {
        return mRoad;
    }

    public void setRoad(ArrayList<LatLong> road) {
        mRoad = road;
    }
}
