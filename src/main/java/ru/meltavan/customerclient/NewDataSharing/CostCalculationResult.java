/*
 * Adds route distance and duration, a _Tariff, an API key and a channel ID to the inherited
 * success flag and message. It declares getters only, with no setters or constructor.
 */
package ru.meltavan.customerclient.NewDataSharing;

public class CostCalculationResult extends ApiResult {

    private double RouteDistance;
    private double RouteDuration;
    private _Tariff Tariff;
    private String ApiKey;
    private int ChannelID;

    public double getRouteDistance() {
        return RouteDistance;
    }

    public double getRouteDuration() {
        return RouteDuration;
    }

    public _Tariff get_Tariff() {
        return Tariff;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public int getChannelID() {
        return ChannelID;
    }
}
