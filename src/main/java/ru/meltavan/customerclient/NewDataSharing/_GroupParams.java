/*
 * Holds group-level client settings: which geocoding services to use, with their URLs and keys,
 * which cash-order payment routes are allowed, the taximeter mode and two feature flags. Values
 * arrive as strings and booleans through the full constructor, where the taximeter text is mapped
 * to an enum with a fallback. Lookups by service type check the primary geocoder first and then
 * scan the secondary list in order, returning an empty string when nothing matches. getFileName
 * exposes the fixed file name held in FILE_NAME.
 */
package ru.meltavan.customerclient.NewDataSharing;

import java.util.ArrayList;

public class _GroupParams {

    private static String FILE_NAME = "groupdata.json";

    /**
     * Service kinds a geocoder entry can have; Unknown is given by the default Geocoder
     * constructor and by convertStringToType for an empty string.
     */
    public enum Type {
        Google,
        Yandex,
        OSM,
        SeDi,
        OSRM,
        Nominatim,
        Unknown
    }

    public enum TaximeterMode {
        AutoTurnOn,
        Denied,
        ManualTurnOn,
        AutoTurnOnAndUseWhenRouteChanged
    }

    private Geocoder mPrimaryGeocoder;

    private ArrayList<Geocoder> mSecondaryGeocoders = new ArrayList<>();

    private boolean mIsCanRegisterCashOrderWithBalance;

    private boolean mIsCanRegisterCashOrderWithCard;

    private TaximeterMode mTaximeterMode;

    private boolean mAllowCostCalculation;

    private boolean mAllowDriversQueryForWeb;


    /**
     * Defaults turn every optional feature off: both cash-order routes are off, the taximeter is
     * Denied, both flags are false, and there is an empty primary geocoder of type Unknown with no
     * secondaries.
     */
    public _GroupParams() {
        mPrimaryGeocoder = new Geocoder();
        mSecondaryGeocoders = new ArrayList<>();
        mIsCanRegisterCashOrderWithBalance = false;
        mIsCanRegisterCashOrderWithCard = false;
        mTaximeterMode = TaximeterMode.Denied;
        mAllowCostCalculation = false;
        mAllowDriversQueryForWeb = false;
    }


    /**
     * The secondary list is kept by reference, so later changes the caller makes to it show up
     * here. taximeterMode must not be null, since the switch in convertToEnum would throw
     * NullPointerException.
     */
    public _GroupParams(Geocoder primaryGeocoder, ArrayList<Geocoder> secondaryGeocoders, boolean allowCashOrderByBalance, boolean allowCashOrderByCard, String taximeterMode, boolean allowCostCalculation, boolean allowDriversQueryForWeb) {
        this.mPrimaryGeocoder = primaryGeocoder;
        this.mSecondaryGeocoders = secondaryGeocoders;
        this.mIsCanRegisterCashOrderWithBalance = allowCashOrderByBalance;
        this.mIsCanRegisterCashOrderWithCard = allowCashOrderByCard;
        this.mTaximeterMode = convertToEnum(taximeterMode);
        this.mAllowCostCalculation = allowCostCalculation;
        this.mAllowDriversQueryForWeb = allowDriversQueryForWeb;
    }

    /**
     * Matching is exact and case-sensitive; any unrecognised text, for example "denied" in lower
     * case, falls through to ManualTurnOn rather than Denied.
     */
    private TaximeterMode convertToEnum(String value) {
        switch (value) {
            case "ManualTurnOn":
                return TaximeterMode.ManualTurnOn;
            case "AutoTurnOn":
                return TaximeterMode.AutoTurnOn;
            case "AutoTurnOnAndUseWhenRouteChanged":
                return TaximeterMode.AutoTurnOnAndUseWhenRouteChanged;
            case "Denied":
                return TaximeterMode.Denied;
        }
        return TaximeterMode.ManualTurnOn;

    }

    public static String getFileName() {
        return FILE_NAME;
    }

    public Geocoder getPrimaryGeocoder() {
        return mPrimaryGeocoder;
    }

    public ArrayList<Geocoder> getSecondaryGeocoders() {
        return mSecondaryGeocoders;
    }

    public void setPrimaryGeocoder(Geocoder primaryGeocoder) {
        mPrimaryGeocoder = primaryGeocoder;
    }

    public void setSecondaryGeocoders(ArrayList<Geocoder> secondaryGeocoders) {
        mSecondaryGeocoders = secondaryGeocoders;
    }

    /**
     * Returns a fresh empty geocoder on each call (empty url and key, type Unknown); as an
     * inner-class instance it is tied to this object.
     */
    public Geocoder getDefaultGeocoder() {
        return new Geocoder();
    }

    /**
     * The primary wins only when its type matches and its key is non-empty; otherwise the first
     * secondary of that type with a non-empty key wins. For example, with a Yandex primary and a
     * secondary Google entry keyed "k", asking for Google returns "k". An empty string means no
     * usable key was found.
     */
    public String getGeocoderKey(Type type) {
        //если основной геокодер передан и у него есть ключ, возвращаем ключ
        if (mPrimaryGeocoder != null && mPrimaryGeocoder.getKey() != null && !mPrimaryGeocoder.getKey().equalsIgnoreCase("") && mPrimaryGeocoder.getType() == type) {
            return mPrimaryGeocoder.getKey();
        }
        //иначе пытаемся вернуть ключ от первого подходящего из дополнительных
        else {
            for (int i = 0; i < mSecondaryGeocoders.size(); i++) {
                if (mSecondaryGeocoders.get(i).getKey() != null && !mSecondaryGeocoders.get(i).getKey().equalsIgnoreCase("") && mSecondaryGeocoders.get(i).getType() == type) {
                    return mSecondaryGeocoders.get(i).getKey();
                }
            }
        }
        return "";
    }


    /**
     * Uses the same lookup order as getGeocoderKey but on the URL; an empty string means no match.
     */
    public String getGeocoderUrl(Type type) {

        //если основной геокодер передан и у него есть адрес, возвращаем адрес
        if (mPrimaryGeocoder != null && !mPrimaryGeocoder.getUrl().equalsIgnoreCase("") && mPrimaryGeocoder.getType() == type) {
            return mPrimaryGeocoder.getUrl();
        }
        //иначе пытаемся вернуть адрес от первого подходящего из дополнительных
        else {
            for (int i = 0; i < mSecondaryGeocoders.size(); i++) {
                if (!mSecondaryGeocoders.get(i).getUrl().equalsIgnoreCase("") && mSecondaryGeocoders.get(i).getType() == type) {
                    return mSecondaryGeocoders.get(i).getUrl();
                }
            }
        }
        return "";
    }

    public TaximeterMode getTaximeterMode() {
        return mTaximeterMode;
    }

    public boolean isAllowCashOrderByBalance() {
        return mIsCanRegisterCashOrderWithBalance;
    }

    public boolean isAllowCashOrderByCard() {
        return mIsCanRegisterCashOrderWithCard;
    }

    public boolean isAllowCostCalculation() {
        return mAllowCostCalculation;
    }

    public boolean isAllowDriversQueryForWeb() {
        return mAllowDriversQueryForWeb;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing _GroupParams, as in
     * getDefaultGeocoder.
     */
    public class Geocoder {
        private String url;
        private String key;
        private Type type;

        public Geocoder() {
            url = "";
            key = "";
            type = Type.Unknown;
        }

        public Geocoder(String url, String key, String type) {
            this.url = url;
            this.key = key;
            this.type = convertStringToType(type);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String value) {
            if (!value.equalsIgnoreCase("null")) {
                url = value.endsWith("/") ? value : value + "/";
            }
        }

        public String getKey() {
            return key;
        }

        /**
         * As in setUrl, a "null" string leaves the current key untouched.
         */
        public void setKey(String value) {
            if (!value.equalsIgnoreCase("null")) {
                key = value;
            }
        }

        public Type getType() {
            return type;
        }

        /**
         * A "null" string keeps the current type; any other text goes through convertStringToType.
         */
        public void setType(String value) {
            if (!value.equalsIgnoreCase("null")) {
                type = convertStringToType(value);
            }
        }

        /**
         * Case-sensitive: an empty string gives Unknown, but any other unrecognised value, such as
         * "google", maps to OSRM.
         */
        public Type convertStringToType(String value) {
            switch (value) {
                case "Google":
                    return Type.Google;
                case "Yandex":
                    return Type.Yandex;
                case "OSM":
                    return Type.OSM;
                case "SeDi":
                    return Type.SeDi;
                case "OSRM":
                    return Type.OSRM;
                case "Nominatim":
                    return Type.Nominatim;
                case "":
                    return Type.Unknown;
            }
            return Type.OSRM;
        }
    }
}
