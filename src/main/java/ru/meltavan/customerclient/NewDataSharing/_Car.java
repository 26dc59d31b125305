/*
 * Describes a car by number, property strings, integer ID and name. Built without arguments, it
 * has empty strings, an empty array and ID -1. getCarInfo joins the name and the number into one
 * string.
 */
package ru.meltavan.customerclient.NewDataSharing;

import android.text.TextUtils;

public class _Car {
    private String Number = "";
    private String[] Properties = new String[0];
    private int ID = -1;
    private String Name = "";

    public _Car() {
    }

    public _Car(String number, String[] properties, int ID, String name) {
        Number = number;
        Properties = properties;
        this.ID = ID;
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String[] getProperties() {
        return Properties;
    }

    public void setProperties(String[] properties) {
        Properties = properties;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    /**
     * Skips a null or empty part and adds a space only when both parts are present. Name "Lada"
     * with number "A123" gives "Lada A123", an empty name gives "A123", and both empty give "".
     */
    public String getCarInfo() {
        String carInfo = "";
        if (!TextUtils.isEmpty(getName()))
            carInfo += getName();
        if (!TextUtils.isEmpty(getNumber())) {
            carInfo += (carInfo.isEmpty() ? "" : " ") + getNumber();
        }
        return carInfo;
    }
}
