package ru.meltavan.customerclient.NewDataSharing;

/**
 * A customer invited by the user and the bonuses the user got for him.
 */
public class _Referal {
    private String Name = "";
    private double Bonuses;

    public String getName() {
        return Name;
    }

    public double getBonuses() {
        return Bonuses;
    }
}
