package ru.meltavan.customerclient.db;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_meltavan_customerclient_db_DBHistoryRouteRealmProxyInterface;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Класс предстовляет сохраняемый в БД маршрут.
 */
public class DBHistoryRoute extends RealmObject implements ru_meltavan_customerclient_db_DBHistoryRouteRealmProxyInterface {

    private String mName;
    private RealmList<DbHistoryPoint> mRoute;

    /**
     * Создание нового маршрута. Пустой.
     */
    public DBHistoryRoute() {
        // A Realm proxy needs its context injected before any realmSet$ call below.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$mRoute(new RealmList<>());
    }

    /**
     * Создание нового маршрута.
     *
     * @param name  Имя маршрута.
     * @param route Точки маршрута.
     */
    public DBHistoryRoute(String name, QueryList<_Point> route) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$mRoute(new RealmList<>());
        realmSet$mName(name);

        // Each source point is marked checked before it is copied, which changes the caller's
        // points too.
        for (_Point point : route) {
            point.setChecked(true);
            realmGet$mRoute().add(new DbHistoryPoint(point));
        }
    }

    /**
     * Возвращает имя маршрута.
     *
     * @return Имя маршрута.
     */
    public String getName() {
        return realmGet$mName();
    }

    /**
     * Возвращает список точек маршрута.
     *
     * @return Список точек маршрута.
     */
    public QueryList<DbHistoryPoint> getRoute() {
        // Each call wraps the stored list in a new QueryList.
        return new QueryList<>(realmGet$mRoute());
    }

    /**
     * Метод сравнения маршрутов.
     *
     * @param obj объект класса маршрута, который необходимо сравнить
     * @return результат сравнения объектов
     */
    @Override
    public boolean equals(Object obj) {
        // Routes match by name, ignoring case; a null or non-route argument, or a null name, ends
        // in the caught exception and gives false.
        try {
            DBHistoryRoute routes = (DBHistoryRoute) obj;
            return realmGet$mName().equalsIgnoreCase(routes.getName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Возвращает строку маршрута.
     *
     * @return Точки маршрута.
     */
    public String getRouteString() {
        // Points are joined by an arrow and a line break, e.g. two points give "A→\nB"; an empty
        // route gives "".
        String result = "";
        for (DbHistoryPoint dbHistoryPoint : (RealmList<DbHistoryPoint>) realmGet$mRoute()) {
            if (!result.isEmpty())
                result += "→\n";

            result += dbHistoryPoint.toString();
        }

        return result;
    }

    public String toString() {
        return getName();
    }

    @Override
    public String realmGet$mName() {
        return mName;
    }

    @Override
    public RealmList realmGet$mRoute() {
        return mRoute;
    }

    @Override
    public void realmSet$mName(String mName) {
        this.mName = mName;
    }

    @Override
    public void realmSet$mRoute(RealmList mRoute) {
        this.mRoute = mRoute;
    }

}
