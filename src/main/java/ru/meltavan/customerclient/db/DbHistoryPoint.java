/*
 * Stores one route point in the Realm database, copied from a _Point and turned back into one by
 * toPoint. The copying constructor snapshots the address fields, coordinates, id, place id,
 * description and entrance number, and marks the point checked. It keeps the object name only for
 * points without a street, and stores the point type as its enum name. Every getter reads through
 * its realmGet$ accessor rather than the field. A managed Realm proxy subclass overrides those
 * accessors to supply stored values, while an unmanaged instance gets the plain field reads and
 * writes shown here.
 */
package ru.meltavan.customerclient.db;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_meltavan_customerclient_db_DbHistoryPointRealmProxyInterface;

import ru.meltavan.customerclient.NewDataSharing._GeoPoint;
import ru.meltavan.customerclient.NewDataSharing._Point;

/**
 * Instances are the elements of DBHistoryRoute's point list, which builds them from _Point objects
 * through the copying constructor.
 */
public class DbHistoryPoint extends RealmObject implements ru_meltavan_customerclient_db_DbHistoryPointRealmProxyInterface {
    private String CountryName;
    private String PostalCode;
    private String CityName;
    private String StreetName;
    private String HouseNumber;
    private String ObjectName;
    private String PlaceId;
    private String Description;
    /**
     * Set to true by the copying constructor; no plain getter exists, so it is read only through
     * realmGet$Checked.
     */
    private boolean Checked;
    /**
     * Holds the enum constant name taken from _Point.getType(), or null when the source point had
     * no type.
     */
    private String mType;
    private int EntranceNumber;
    private double Latitude;
    private double Longetude;
    private int ID;

    public DbHistoryPoint() {
        // For a Realm proxy subclass this gives the object its context before any accessor runs;
        // for a plain instance the check is false and nothing happens.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Both the point and its geo point are dereferenced without checks, so neither may be null.
     */
    public DbHistoryPoint(_Point point) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$CountryName(point.getCountryName());
        realmSet$PostalCode(point.getPostalCode());
        realmSet$CityName(point.getCityName());
        realmSet$StreetName(point.getStreetName());
        realmSet$HouseNumber(point.getHouseNumber());

        realmSet$PlaceId(point.getPlaceId());
        realmSet$Description(point.getDesc());
        // The point is stored as checked whatever state the source point was in.
        realmSet$Checked(true);
        realmSet$EntranceNumber(point.getEntranceNumber());

        // Latitude and longitude are copied from the geo point's getLat and getLon values, so the
        // stored coordinates match the source at the time of copying.
        _GeoPoint geoPoint = point.getGeoPoint();
        realmSet$Latitude(geoPoint.getLat());
        realmSet$Longetude(geoPoint.getLon());
        realmSet$ID(point.getID());

        // A null or empty street means the object name is saved; a point with any non-empty street
        // leaves ObjectName null even if the source had one.
        if (point.getStreetName() == null || point.getStreetName().equalsIgnoreCase("")) {
            realmSet$ObjectName(point.getObjectName());
        }
        // The null check lets untyped points leave mType null instead of throwing on name().
        if (point.getType() != null) {
            realmSet$mType(point.getType().name());
        }
    }

    @Override
    public String toString() {
        // Returns the stored description. DBHistoryRoute.getRouteString joins these values with an
        // arrow and a newline, so a null description shows there as the text null.
        return realmGet$Description();
    }

    public _Point toPoint() {
        // Which stored fields come back is decided by the _Point constructor that takes this
        // object.
        return new _Point(this);
    }

    public String getCountryName() {
        return realmGet$CountryName();
    }

    public String getPostalCode() {
        return realmGet$PostalCode();
    }

    public String getCityName() {
        return realmGet$CityName();
    }

    public String getStreetName() {
        return realmGet$StreetName();
    }

    public String getHouseNumber() {
        return realmGet$HouseNumber();
    }

    public String getObjectName() {
        return realmGet$ObjectName();
    }

    public String getPlaceId() {
        return realmGet$PlaceId();
    }

    public int getEntranceNumber() {
        return realmGet$EntranceNumber();
    }

    public double getLongetude() {
        return realmGet$Longetude();
    }

    public double getLatitude() {
        return realmGet$Latitude();
    }

    public int getId() {
        return realmGet$ID();
    }

    /**
     * Returns the enum name as a plain string, or null when none was saved.
     */
    public String getType() {
        return realmGet$mType();
    }

    @Override
    public String realmGet$Description() {
        return this.Description;
    }

    @Override
    public void realmSet$Description(String description) {
        this.Description = description;
    }

    @Override
    public boolean realmGet$Checked() {
        return this.Checked;
    }

    @Override
    public void realmSet$Checked(boolean checked) {
        this.Checked = checked;
    }

    @Override
    public String realmGet$PostalCode() {
        return PostalCode;
    }

    @Override
    public void realmSet$PostalCode(String PostalCode) {
        this.PostalCode = PostalCode;
    }

    @Override
    public String realmGet$mType() {
        return mType;
    }

    @Override
    public void realmSet$mType(String type) {
        this.mType = type;
    }

    @Override
    public String realmGet$CityName() {
        return CityName;
    }

    @Override
    public void realmSet$CityName(String CityName) {
        this.CityName = CityName;
    }

    @Override
    public String realmGet$StreetName() {
        return StreetName;
    }

    @Override
    public void realmSet$StreetName(String StreetName) {
        this.StreetName = StreetName;
    }

    @Override
    public void realmSet$ObjectName(String ObjectName) {
        this.ObjectName = ObjectName;
    }

    @Override
    public String realmGet$PlaceId() {
        return PlaceId;
    }

    @Override
    public void realmSet$PlaceId(String placeId) {
        this.PlaceId = placeId;
    }

    @Override
    public int realmGet$EntranceNumber() {
        return EntranceNumber;
    }

    @Override
    public void realmSet$EntranceNumber(int entranceNumber) {
        this.EntranceNumber = entranceNumber;
    }

    @Override
    public double realmGet$Latitude() {
        return Latitude;
    }

    @Override
    public void realmSet$Latitude(double latitude) {
        this.Latitude = latitude;
    }

    @Override
    public double realmGet$Longetude() {
        return Longetude;
    }

    @Override
    public void realmSet$Longetude(double longetude) {
        this.Longetude = longetude;
    }

    @Override
    public int realmGet$ID() {
        return ID;
    }

    @Override
    public void realmSet$ID(int ID) {
        this.ID = ID;
    }

    @Override
    public String realmGet$ObjectName() {
        return ObjectName;
    }

    @Override
    public String realmGet$CountryName() {
        return CountryName;
    }

    @Override
    public void realmSet$CountryName(String countryName) {
        this.CountryName = countryName;
    }

    @Override
    public String realmGet$HouseNumber() {
        return HouseNumber;
    }

    @Override
    public void realmSet$HouseNumber(String houseNumber) {
        this.HouseNumber = houseNumber;
    }
}
