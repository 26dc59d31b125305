// Stand-in for the interface the Realm annotation processor generates for db.DbHistoryPoint: Realm
// runs only on Android's native library, so no Realm processor runs here; db.DbHistoryPoint
// implements these accessors itself.
package io.realm;

public interface ru_meltavan_customerclient_db_DbHistoryPointRealmProxyInterface {
    String realmGet$CountryName();
    void realmSet$CountryName(String value);
    String realmGet$PostalCode();
    void realmSet$PostalCode(String value);
    String realmGet$CityName();
    void realmSet$CityName(String value);
    String realmGet$StreetName();
    void realmSet$StreetName(String value);
    String realmGet$HouseNumber();
    void realmSet$HouseNumber(String value);
    String realmGet$ObjectName();
    void realmSet$ObjectName(String value);
    String realmGet$PlaceId();
    void realmSet$PlaceId(String value);
    String realmGet$Description();
    void realmSet$Description(String value);
    boolean realmGet$Checked();
    void realmSet$Checked(boolean value);
    String realmGet$mType();
    void realmSet$mType(String value);
    int realmGet$EntranceNumber();
    void realmSet$EntranceNumber(int value);
    double realmGet$Latitude();
    void realmSet$Latitude(double value);
    double realmGet$Longetude();
    void realmSet$Longetude(double value);
    int realmGet$ID();
    void realmSet$ID(int value);
}
