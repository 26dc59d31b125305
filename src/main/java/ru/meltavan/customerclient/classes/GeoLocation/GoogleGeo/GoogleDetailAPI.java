/*
 * Fetches place details by PlaceId and turns them into a GOOGLE _Point with address parts and
 * coordinates. request builds the URL from the group's Google geocoder URL, or from the group
 * channel when that is empty. It adds the group's key and Russian language, runs a blocking GET
 * and parses the body as a JSON object. GoogleAutocompleteAPI also calls request, so both share
 * its URL, key and client.
 */
package ru.meltavan.customerclient.classes.GeoLocation.GoogleGeo;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.ServerManager.Server;

/**
 * Подробности места по его PlaceId (Place Details в формате Google): адрес и координаты подсказки.
 * Адрес и ключ — из настроек группы (геокодер типа Google), иначе сервер группы.
 */
public class GoogleDetailAPI {

    /**
     * A single client shared by all calls, so connections are reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /** Блокирующий запрос; возвращает проверенную точку с адресом и координатами. */
    public _Point detail(String placeId) throws Exception {
        JsonObject answer = request("place/details/json", "place_id", placeId);
        // Any status other than OK throws, with the status in the message.
        if (!"OK".equals(answer.get("status").getAsString())) {
            throw new Exception("Place details: " + answer.get("status").getAsString());
        }
        JsonObject result = answer.getAsJsonObject("result");
        JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
        String country = "", city = "", street = "", house = "";
        for (JsonElement element : result.getAsJsonArray("address_components")) {
            JsonObject component = element.getAsJsonObject();
            // Only the first entry of types is matched. For example, a component with types
            // locality then political becomes the city, while political then locality is skipped.
            String type = component.getAsJsonArray("types").get(0).getAsString();
            String name = component.get("long_name").getAsString();
            // Other types are ignored; a part that never appears stays an empty string, and a
            // repeated type keeps its last value.
            switch (type) {
                case "country": country = name; break;
                case "locality": city = name; break;
                case "route": street = name; break;
                case "street_number": house = name; break;
            }
        }
        String objectName = result.has("name") ? result.get("name").getAsString() : "";
        return new _Point(_Point.Type.GOOGLE, result.get("formatted_address").getAsString(), country, city, street, house,
                objectName, location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
    }

    /** Блокирующий GET path (place/details/json, place/autocomplete/json) с параметром name=value; ответ JSON. */
    static JsonObject request(String path, String name, String value) throws Exception {
        _GroupParams settings = Collections.me().getGroupSettings();
        String url = settings.getGeocoderUrl(_GroupParams.Type.Google);
        // Fallback: the group channel plus a slash, so the path follows it directly, as in
        // channel/place/details/json.
        if (TextUtils.isEmpty(url)) url = Server.GetGroupChannel(false) + "/";
        // HttpUrl.get throws IllegalArgumentException if the combined URL is malformed.
        HttpUrl httpUrl = HttpUrl.get(url + path).newBuilder()
                .addQueryParameter(name, value)
                .addQueryParameter("key", settings.getGeocoderKey(_GroupParams.Type.Google))
                .addQueryParameter("language", "ru")
                .build();
        // Blocking call; try-with-resources closes the response once the body has been read and
        // parsed.
        try (Response response = sClient.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
