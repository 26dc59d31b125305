// Stand-in for the interface the Realm annotation processor generates for db.DBHistoryRoute: Realm
// runs only on Android's native library, so no Realm processor runs here; db.DBHistoryRoute
// implements these accessors itself.
package io.realm;

import ru.meltavan.customerclient.db.DbHistoryPoint;

public interface ru_meltavan_customerclient_db_DBHistoryRouteRealmProxyInterface {
    String realmGet$mName();
    void realmSet$mName(String value);
    RealmList<DbHistoryPoint> realmGet$mRoute();
    void realmSet$mRoute(RealmList<DbHistoryPoint> value);
}
