/*
 * Holds one tariff's data as a value object: ids, calculated distance, cost, cost details,
 * description and currency, all fixed at construction and read through getters. The one exception
 * is the display description, which starts unset and is filled in later through its setter.
 */
package ru.meltavan.customerclient.NewDataSharing.locals_objects;

public class NewTarrif {
    private int basicTarifId;
    private double calculatedDistance;
    private double cost;
    private int costCalculationId;
    private String costDetails;
    private String tariffDescription;
    /**
     * Not set by the constructor, so it stays null until setTarrifDescriptionUI is called; callers
     * reading it earlier must handle null.
     */
    private String tarrifDescriptionUI;
    private String currency;
    /**
     * Takes every field except the display description, in the order they are stored.
     */
    public NewTarrif(int basicTarifId,
            double calculatedDistance,
            double cost,
            int costCalculationId,
            String costDetails,
            String tariffDescription,
                     String currency
    ) {
        this.basicTarifId = basicTarifId;
        this.calculatedDistance = calculatedDistance;
        this.cost = cost;
        this.costCalculationId = costCalculationId;
        this.costDetails = costDetails;
        this.tariffDescription = tariffDescription;
        this.currency = currency;
    }

    public int getBasicTarifId() {
        return basicTarifId;
    }

    public double getCalculatedDistance() {
        return calculatedDistance;
    }

    public double getCost() {
        return cost;
    }

    public int getCostCalculationId() {
        return costCalculationId;
    }

    public String getCostDetails() {
        return costDetails;
    }

    public String getTariffDescription() {
        return tariffDescription;
    }

    public String getTarrifDescriptionUI() {
        return tarrifDescriptionUI;
    }

    /**
     * The only mutator; every other field keeps its constructor value for the object's lifetime.
     */
    public void setTarrifDescriptionUI(String tarrifDescriptionUI) {
        this.tarrifDescriptionUI = tarrifDescriptionUI;
    }

    public String getCurrency() {
        return currency;
    }
}
