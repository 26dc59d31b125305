package ru.meltavan.customerclient.NewDataSharing;

/**
 * A server reference: identifier and display name (card service, order status, special service).
 */
public class NameId {
    private String Name;
    private String ID;

    public NameId(String name, String id) {
        Name = name;
        ID = id;
    }

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }
}
