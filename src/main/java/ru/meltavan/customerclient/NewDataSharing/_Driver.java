package ru.meltavan.customerclient.NewDataSharing;

import ru.meltavan.customerclient.common.LINQ.QueryList;
import ru.meltavan.customerclient.data.Photo;

/**
 * A driver: a free car on the map (id, position, status id, azimuth) or the driver of an order
 * (also his phones). The photo is loaded on demand and never comes from the server.
 */
public class _Driver {
    private int ID;
    private _GeoPoint Geo;
    private String Status = "";
    private int Azimuth;
    private QueryList<_Phone> Phones = new QueryList<>();
    private transient Photo mPhoto = new Photo();

    public _Driver() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public _GeoPoint getGeo() {
        return Geo;
    }

    public void setGeo(_GeoPoint geo) {
        Geo = geo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getAzimuth() {
        return Azimuth;
    }

    public void setAzimuth(int azimuth) {
        Azimuth = azimuth;
    }

    public QueryList<_Phone> getPhones() {
        return Phones;
    }

    public Photo getPhoto() {
        return mPhoto;
    }
}
