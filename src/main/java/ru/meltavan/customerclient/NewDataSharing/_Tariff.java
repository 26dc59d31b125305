package ru.meltavan.customerclient.NewDataSharing;

import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;

/**
 * The tariff of an order: the server's {"ID", "Name", "Cost", "CostCalculationID"}.
 * Name is public because Kotlin callers read the field itself.
 */
public class _Tariff {
    private int ID;
    public String Name = "";
    private double Cost;
    private int CostCalculationID;

    public _Tariff() {
    }

    /**
     * The tariff the user picked from the calculated list.
     */
    public _Tariff(NewTarrif tarrif) {
        ID = tarrif.getBasicTarifId();
        Name = tarrif.getTariffDescription();
        Cost = tarrif.getCost();
        CostCalculationID = tarrif.getCostCalculationId();
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public double getCost() {
        return Cost;
    }

    public int getCostCalculationID() {
        return CostCalculationID;
    }
}
