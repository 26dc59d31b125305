/*
 * Pairs a name with a string ID. The one constructor sets both, and setters can replace either
 * later.
 */
package ru.meltavan.customerclient.NewDataSharing;

public class Error {
    private String Name;
    private String ID;

    public Error(String name, String Id) {
        Name = name;
        ID = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }
}
