/*
 * Normalises free-typed Russian addresses and splits them into parts. parse() collapses spaces,
 * tests the text before the first comma as a city (or the first space-separated word if that
 * fails), confirms it through the geocoder and, on success, rebuilds the text as "city, rest".
 * parseString() separately splits a "city, street house" string into an object name and a house
 * number, using a map point's street name or a list of street-type words. Results live in fields
 * read back through getters, so parse() rewrites stringAddress and parseString() overwrites both
 * parts.
 */
package ru.meltavan.customerclient.classes;

import androidx.core.util.Pair;

import java.io.IOException;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.classes.GeoLocation.Nominatium.NominatimGeocoder;
import ru.meltavan.customerclient.common.LatLong;

public class AddressParserRUS {


    private NominatimGeocoder geocoder;
    private String stringAddress;
    private String mHouseNumber = "";
    private String mObjectName = "";
    /**
     * Street-type words, matched as keyword.contains(token), so a token such as "ул" that is part
     * of a keyword also counts.
     */
    private String[] keyword = {"проспект", "улица", "проезд", "шоссе", "переулок"};
    /**
     * Set only by parseString(); its street name takes priority over keyword parsing.
     */
    private _Point mPoint;

    public AddressParserRUS() {
    }

    public AddressParserRUS(String stringAddress) {
        this.stringAddress = stringAddress;
    }

    public AddressParserRUS(NominatimGeocoder geocoder, String stringAddress) {
        this.geocoder = geocoder;
        this.stringAddress = stringAddress;
    }

    /**
     * Returns null for null or empty input and when no city is confirmed. Example:
     * "Москва,Тверская 5" splits into "Москва" and "Тверская 5"; if "Москва" is found, the result
     * is "Москва, Тверская 5".
     */
    public String parse() {
        String correctedAddress = null;
        if (stringAddress == null || stringAddress.length() < 1) return correctedAddress;
        removeDoubleWhitespace();
        if (isMakeDivide(",")) {
            correctedAddress = findWithDivider(",");
        }
        // The comma split found no city, or there was no comma, so commas become spaces and the
        // first word is tested instead.
        if (correctedAddress == null) {
            stringAddress = stringAddress.replace(",", " ");
            removeDoubleWhitespace();
            correctedAddress = findWithDivider(" ");
        }

        return correctedAddress;
    }

    private boolean isMakeDivide(String divider) {
        return stringAddress.contains(divider);
    }

    private String findWithDivider(String divider) {
        String[] addressElementsArray = getElementDivide(divider);

        // split returns an empty array when the text is made only of dividers, for example ",,,".
        if (addressElementsArray.length < 1) return null;

        return tryGetCorrectedAddress(addressElementsArray);
    }

    public String tryGetCorrectedAddress(String[] addressElementsArray) {
        String correctedAddress = "";
        for (int i = 0; i < addressElementsArray.length; i++) {

            // only the first element is checked as a city name
            if (i < 1) {
                correctedAddress += " " + addressElementsArray[i];
                correctedAddress = correctedAddress.trim();
                if (findCityInGeo(correctedAddress)) {
                     return getCorrectAddressString(correctedAddress);
                }
            }
        }
        return null;
    }

    /**
     * Assumes the text starts with the city. Worked: "Москва Тверская 5" after comma removal,
     * substring(6) is " Тверская 5", giving "Москва,  Тверская 5", and collapsing spaces gives
     * "Москва, Тверская 5".
     */
    private String getCorrectAddressString(String correctedAddress) {
        stringAddress = stringAddress.replace(",", " ");
        stringAddress = correctedAddress + ", " + stringAddress.substring(correctedAddress.length());
        removeDoubleWhitespace();
        return  stringAddress;
    }

    /**
     * A city counts as found when some search result's city name contains it, ignoring case; an
     * IOException is printed and treated as not found.
     */
    private boolean findCityInGeo(String city) {
        try {
            return geocoder.syncSearch(city).FirstOrDefault(p -> p.getCityName().toLowerCase().contains(city.toLowerCase())) != null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void removeDoubleWhitespace() {
        // Only runs of the space character are collapsed, not tabs or other whitespace.
        stringAddress = stringAddress.replaceAll("( +)", " ").trim();
    }

    public static String removeDoubleWhitespace(String string) {
        return string.replaceAll("( +)", " ").trim();
    }

    public String[] getElementDivide(String divider) {
        return stringAddress.split(divider);
    }

    public String getStringAddress() {
        return this.stringAddress;
    }

    public String parseString(String stringAddress, _Point point) throws Exception {
        if (stringAddress == null || stringAddress.isEmpty()) {
            return "";
        } else {
            mPoint = point;
            String[] splitValueAddress = stringAddress.trim().split(",");
            // When a point is given and the second comma part contains its street name, the house
            // number is whatever is left of that part once the street name is removed.
            if (splitValueAddress.length > 1 && mPoint != null && splitValueAddress[1].trim().contains(mPoint.getStreetName().trim())) {
                mObjectName = mPoint.getStreetName().trim();
                mHouseNumber = splitValueAddress[1].trim().replace(mObjectName, "").trim();
                if (mHouseNumber.contains(","))
                    mHouseNumber = mHouseNumber.replaceAll(",", "");
                return mObjectName;
            } else if (splitValueAddress.length == 3) {
                mObjectName = splitValueAddress[1].trim();
                mHouseNumber = splitValueAddress[2].trim();

            } else if (splitValueAddress.length == 2) {
                mObjectName = splitValueAddress[1].trim();
                parseIfCorrectObjectName(mObjectName);
                correctValues(mHouseNumber);
            }
            return mObjectName.trim();
        }
    }

    public boolean correctValues(String houseNumber) {
        if (isCorrectObjectName()) {
            if (houseNumber.isEmpty()) {
                mHouseNumber = "*";
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns whether a keyword matched. With three or four words, the last word always becomes
     * the house number and the object name is cut at its last occurrence. Other word counts leave
     * the fields unchanged.
     */
    public boolean parseIfCorrectObjectName(String objectName) {
        objectName = objectName.trim();
        String[] objectNameSplit = objectName.split(" ");
        boolean ifHouseNumber = false;

        if (objectNameSplit.length == 3) {
            for (String value : keyword) {
                if (value.contains(objectNameSplit[1]) || value.contains(objectNameSplit[0])) {
                    ifHouseNumber = true;
                    break;
                }
            }
            mHouseNumber = objectNameSplit[2];
            mObjectName = objectName.substring(0, objectName.lastIndexOf(mHouseNumber)).trim();
        } else if (objectNameSplit.length == 2) {

            for (String value : keyword) {
                if (value.contains(objectNameSplit[1])) {
                    ifHouseNumber = true;
                    break;
                }
            }
            if (!ifHouseNumber) {
                mHouseNumber = objectNameSplit[1];
                mObjectName = objectName.substring(0, objectName.lastIndexOf(mHouseNumber)).trim();
            } else {
                mHouseNumber = new String("*");
            }
        } else if (objectNameSplit.length == 4) {
            for (String value : keyword) {
                if (value.contains(objectNameSplit[1]) || value.contains(objectNameSplit[0]) || value.contains(objectNameSplit[2])) {
                    ifHouseNumber = true;
                    break;
                }
            }
            mHouseNumber = objectNameSplit[3];
            mObjectName = objectName.substring(0, objectName.lastIndexOf(mHouseNumber)).trim();
        }
        return ifHouseNumber;
    }

    /**
     * The NumberFormatException is caught, so this never throws. Values outside the int range,
     * decimals and empty strings return false.
     */
    public static boolean isDigit(String s) throws NumberFormatException {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Drops a parenthesised region from the first comma segment and keeps the coordinates.
     * Example: "Москва (Москва), Тверская" becomes "Москва, Тверская".
     */
    public  Pair<String, LatLong> removeRegionFromAddress(Pair<String, LatLong> nominatimLocationAddress) {
        String addressText = nominatimLocationAddress.first;
        if (addressText == null) return nominatimLocationAddress;
        String[] cityNameMatch = addressText.split(",");
        if (cityNameMatch.length > 1) {
            String findRegionPattern = cityNameMatch[0];

            if (findRegionPattern.contains("(")) {

                addressText = addressText.replace(findRegionPattern, "");
                findRegionPattern = findRegionPattern.substring(0, findRegionPattern.indexOf("("));
                addressText = (findRegionPattern.trim() + addressText).replace("(, ", "(").trim();
                nominatimLocationAddress = new Pair<>(addressText, nominatimLocationAddress.second);

            }

        }
        return nominatimLocationAddress;
    }

    /**
     * String.split drops trailing empty parts, so "Москва," has one part and yields "".
     */
    public String getCityName(String stringAddress) {
        String[] cityNameMatch = stringAddress.split(",");
        if (cityNameMatch.length > 1)
            return cityNameMatch[0];
        else return "";
    }

    /**
     * True when the second word or the last word of the object name is contained in a keyword; a
     * single-word name is always false.
     */
    public boolean isCorrectObjectName() {
        String[] objectNameSplit = this.mObjectName.split(" ");
        if (objectNameSplit.length > 1) {
            for (String k : keyword) {
                if (k.contains(objectNameSplit[1])
                        || k.contains(objectNameSplit[objectNameSplit.length - 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setStringAddress(String stringAddress) {
        this.stringAddress = stringAddress;
    }

    public void setHouseNumber(String houseNumber) {
        this.mHouseNumber = houseNumber;
    }

    public void setObjectName(String objectName) {
        this.mObjectName = objectName;
    }
}
