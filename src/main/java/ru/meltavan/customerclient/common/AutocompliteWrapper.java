/*
 * Builds the two display lines for an address point in autocomplete results: a first line from the
 * street or object name plus the house number, and a second line from the city and country. Points
 * of type GOOGLE take both lines from the point's Google structured formatting instead, with the
 * last comma-separated part of the secondary text dropped. One eagerly created instance is shared,
 * and its methods are synchronized on it.
 */
package ru.meltavan.customerclient.common;

import android.text.TextUtils;

import ru.meltavan.customerclient.NewDataSharing._Point;

public class AutocompliteWrapper {

    private static final AutocompliteWrapper ourInstance = new AutocompliteWrapper();

    public static AutocompliteWrapper getInstance() {
        return ourInstance;
    }

    private AutocompliteWrapper() {
    }

    /**
     * The point must be non-null because it is read at once. For example, city "Kazan" and country
     * "Russia" give "Kazan, Russia", a country alone gives "Russia", and neither gives "".
     */
    public synchronized String getSecondText(_Point point) {

        if (point.getType() != null && point.getType().equals(_Point.Type.GOOGLE))
            return getSecondByGoogle(point);

        String secondText = "";
        String cityItemName = point.getCityName();
        if (!TextUtils.isEmpty(cityItemName)) {
            secondText += cityItemName;
        }
        String countryItemName = point.getCountryName();
        if (!TextUtils.isEmpty(countryItemName)) {
            if (!secondText.isEmpty()) {
                secondText += ", ";
            }
            secondText += countryItemName;
        }
        return secondText;
    }

    public synchronized String getSecondByGoogle(_Point googlePoint) {

        // Returns null rather than "" when there is no structured formatting.
        if (googlePoint.getGoogleStruckFormatting() == null)
            return null;

        StringBuilder builder = new StringBuilder(googlePoint.getGoogleStruckFormatting().getSecondaryText());

        // Drops the last comma-separated part. For example, "Tverskaya, Moscow, Russia" splits
        // into three parts, and the loop joins only the first two into "Tverskaya, Moscow",
        // keeping the leading spaces. Text without a comma gives "".
        String[] strings = builder.toString().split(",");
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0, length = strings.length; i < length - 1; i++) {
            stringBuilder.append(strings[i]);
            if (i != length - 2)
                stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }

    public synchronized String getFirstText(_Point point) {

        if (point == null)
            return "";

        if (point.getType() != null && point.getType().equals(_Point.Type.GOOGLE))
            return getFirstByGoogle(point);

        String firstText = "";
        String streetName = point.getStreetName();
        // Falls back to the object name when there is no street. The house number is added only
        // after some name has been found, so "Lenina" with "5" gives "Lenina 5", and a house
        // number alone gives "".
        if (TextUtils.isEmpty(streetName)) {
            streetName = point.getObjectName();
        }
        if (!TextUtils.isEmpty(streetName)) {
            firstText += streetName;
            String houseNumber = point.getHouseNumber();
            if (!TextUtils.isEmpty(houseNumber)) {
                if (!firstText.isEmpty()) {
                    firstText += " ";
                }
                firstText += houseNumber;
            }
        }
        return firstText;
    }

    public synchronized String getFirstByGoogle(_Point googlePoint) {

        // May return null, unlike the "" that getFirstText returns for a null point.
        if (googlePoint.getGoogleStruckFormatting() != null)
            return googlePoint.getGoogleStruckFormatting().getMainText();
        else
            return null;
    }

}
