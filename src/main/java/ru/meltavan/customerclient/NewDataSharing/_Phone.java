package ru.meltavan.customerclient.NewDataSharing;

/**
 * A driver's phone; Type is e.g. "mobilework".
 */
public class _Phone {
    private String Number = "";
    private String Type = "";

    public _Phone() {
    }

    public String getNumber() {
        return Number;
    }

    public String getType() {
        return Type;
    }
}
