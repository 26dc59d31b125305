/*
 * Models one route point as both the server and the history database see it; Gson maps the
 * capitalised fields to the server's JSON keys. A point is built in one of three ways: as a
 * checked geocoder result with coordinates, as a Google suggestion that has only a PlaceId and
 * display texts, or from a DbHistoryPoint row. copy gives an independent point to edit inside a
 * route. getAddressOrObject and toString supply the texts shown for the point.
 */
package ru.meltavan.customerclient.NewDataSharing;

import android.text.TextUtils;

import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.db.DbHistoryPoint;

/**
 * An address point of a route: address parts, coordinates and where it came from.
 * A checked point has a confirmed address and coordinates; an unchecked GOOGLE suggestion only has
 * its PlaceId and texts until GoogleDetailAPI fills it.
 */
public class _Point {

    /**
     * Names the geocoder that produced the point; the history database stores it by name and
     * valueOf reads it back.
     */
    public enum Type {
        GOOGLE,
        NOMINATIM
    }

    /**
     * The two lines of a Google suggestion.
     */
    public static class StructuredFormatting {
        private String MainText;
        private String SecondaryText;

        public StructuredFormatting(String mainText, String secondaryText) {
            MainText = mainText;
            SecondaryText = secondaryText;
        }

        public String getMainText() {
            return MainText;
        }

        public String getSecondaryText() {
            return SecondaryText;
        }
    }

    private int ID;
    private String CountryName = "";
    private String PostalCode = "";
    private String CityName = "";
    private String StreetName = "";
    private String HouseNumber = "";
    private String ObjectName = "";
    private String PlaceId = "";
    private String Description = "";
    private int EntranceNumber;
    /**
     * Defaults to 0,0, so getLatLong still returns a value for a suggestion that has no
     * coordinates yet.
     */
    private _GeoPoint GeoPoint = new _GeoPoint(0, 0);
    /**
     * The geocoded constructor sets this true; the suggestion constructor leaves it false until
     * the details are filled in.
     */
    private boolean Checked;
    private Type mType;
    private StructuredFormatting GoogleStruckFormatting;

    public _Point() {
    }

    /**
     * A geocoded address with its coordinates; description is the full text shown to the user.
     */
    public _Point(Type type, String description, String countryName, String cityName, String streetName,
                  String houseNumber, String objectName, double lat, double lon) {
        mType = type;
        Description = description;
        CountryName = countryName;
        CityName = cityName;
        StreetName = streetName;
        HouseNumber = houseNumber;
        ObjectName = objectName;
        GeoPoint = new _GeoPoint(lat, lon);
        Checked = true;
    }

    /**
     * A Google suggestion that still needs its details.
     */
    public _Point(String placeId, String mainText, String secondaryText) {
        mType = Type.GOOGLE;
        PlaceId = placeId;
        // For example, main text "Main St 5" and secondary text "Springfield" give "Main St 5,
        // Springfield". An empty or null secondary text leaves the main text alone, with no
        // trailing comma.
        Description = TextUtils.isEmpty(secondaryText) ? mainText : mainText + ", " + secondaryText;
        GoogleStruckFormatting = new StructuredFormatting(mainText, secondaryText);
    }

    /**
     * A point restored from the history database.
     */
    public _Point(DbHistoryPoint dbPoint) {
        ID = dbPoint.getId();
        CountryName = dbPoint.getCountryName();
        PostalCode = dbPoint.getPostalCode();
        CityName = dbPoint.getCityName();
        StreetName = dbPoint.getStreetName();
        HouseNumber = dbPoint.getHouseNumber();
        ObjectName = dbPoint.getObjectName();
        PlaceId = dbPoint.getPlaceId();
        Description = dbPoint.toString();
        EntranceNumber = dbPoint.getEntranceNumber();
        GeoPoint = new _GeoPoint(dbPoint.getLatitude(), dbPoint.getLongetude());
        Checked = dbPoint.realmGet$Checked();
        // A null type leaves mType null. A stored name that is not a Type constant makes valueOf
        // throw IllegalArgumentException.
        if (dbPoint.getType() != null) {
            mType = Type.valueOf(dbPoint.getType());
        }
    }

    public _Point copy() {
        _Point point = new _Point();
        point.ID = ID;
        point.CountryName = CountryName;
        point.PostalCode = PostalCode;
        point.CityName = CityName;
        point.StreetName = StreetName;
        point.HouseNumber = HouseNumber;
        point.ObjectName = ObjectName;
        point.PlaceId = PlaceId;
        point.Description = Description;
        point.EntranceNumber = EntranceNumber;
        // The coordinates are copied into a new _GeoPoint, while GoogleStruckFormatting is shared
        // with the original; neither class offers setters.
        point.GeoPoint = GeoPoint == null ? null : new _GeoPoint(GeoPoint.getLat(), GeoPoint.getLon());
        point.Checked = Checked;
        point.mType = mType;
        point.GoogleStruckFormatting = GoogleStruckFormatting;
        return point;
    }

    /**
     * "Street house" when the point has a street, else the object name; never null.
     */
    public String getAddressOrObject() {
        // For example, street "Lenina" with house "5" gives "Lenina 5", and an empty house gives
        // "Lenina". With no street, the object name is returned, or "" when it is null.
        if (!TextUtils.isEmpty(StreetName)) {
            return TextUtils.isEmpty(HouseNumber) ? StreetName : StreetName + " " + HouseNumber;
        }
        return ObjectName == null ? "" : ObjectName;
    }

    /**
     * Every constructor leaves GeoPoint non-null.
     */
    public LatLong getLatLong() {
        return GeoPoint.toLatLong();
    }

    public int getID() {
        return ID;
    }

    public String getCountryName() {
        return CountryName;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getCityName() {
        return CityName;
    }

    public String getStreetName() {
        return StreetName;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public String getObjectName() {
        return ObjectName;
    }

    public String getPlaceId() {
        return PlaceId;
    }

    public String getDesc() {
        return Description;
    }

    public int getEntranceNumber() {
        return EntranceNumber;
    }

    public _GeoPoint getGeoPoint() {
        return GeoPoint;
    }

    public boolean getChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public Type getType() {
        return mType;
    }

    public StructuredFormatting getGoogleStruckFormatting() {
        return GoogleStruckFormatting;
    }

    /**
     * Returns Description, so turning a point into a string gives the same text as getDesc.
     */
    @Override
    public String toString() {
        return Description;
    }
}
