/*
 * Removes a region code from a phone number; if either argument is null, it returns an empty
 * string.
 */
package ru.meltavan.customerclient.classes;

public class PhoneNumberConverter
{
    public static String cutRegionNumber(String number, String region)
    {
        if (number == null || region == null)
            return "";

        if (region.contains("+"))
            region = region.replace("+", "");

        // Example: region "+7" becomes "7"; "+79001234567" gives "9001234567", and "79001234567"
        // also gives "9001234567".
        return number.contains("+" + region) ? number.replace("+" + region, "") : number.replaceFirst("^" + region, "");
    }
}
