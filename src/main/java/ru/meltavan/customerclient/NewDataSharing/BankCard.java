/*
 * Holds a bank card's enabled flag, service, name, string ID and integer reference ID. The full
 * constructor sets every field. After construction, only the enabled flag and the reference ID can
 * change.
 */
package ru.meltavan.customerclient.NewDataSharing;

public class BankCard {

    private boolean IsEnabled;
    private NameId Service;
    private String Name;
    private String ID;
    private int ReferenceID;

    public BankCard(boolean isEnabled, NameId service, String name, String id, int referenceID) {
        IsEnabled = isEnabled;
        Service = service;
        Name = name;
        ID = id;
        ReferenceID = referenceID;
    }

    /**
     * Leaves IsEnabled false, ReferenceID 0 and the object fields null.
     */
    public BankCard() {
    }

    public int getReferenceID() {
        return ReferenceID;
    }

    public void setReferenceID(int referenceID) {
        ReferenceID = referenceID;
    }

    public boolean isEnabled() {
        return IsEnabled;
    }

    public NameId getService() {
        return Service;
    }

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.IsEnabled = isEnabled;
    }
}
