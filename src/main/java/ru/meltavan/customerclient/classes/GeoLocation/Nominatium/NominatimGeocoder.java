/*
 * Searches addresses through a Nominatim service. The service URL comes from the group's Nominatim
 * geocoder setting, or from the group channel when that is empty. syncSearch runs a blocking GET
 * with JSON output and address details. Each result becomes a NOMINATIM _Point, with missing
 * fields read as empty strings through text. HTTP errors and JSON of the wrong shape both reach
 * the caller as IOException.
 */
package ru.meltavan.customerclient.classes.GeoLocation.Nominatium;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Поиск адресов геокодером Nominatim: адрес из настроек группы (геокодер типа Nominatim), иначе сервер группы.
 */
public class NominatimGeocoder {

    /**
     * One client shared by all searches, so connections are reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /** Блокирующий поиск по тексту; адреса с координатами. */
    public QueryList<_Point> syncSearch(String text) throws IOException {
        String url = Collections.me().getGroupSettings().getGeocoderUrl(_GroupParams.Type.Nominatim);
        if (TextUtils.isEmpty(url)) url = Server.GetGroupChannel(false) + "/";
        HttpUrl httpUrl = HttpUrl.get(url + "search").newBuilder()
                .addQueryParameter("q", text)
                .addQueryParameter("format", "json")
                .addQueryParameter("addressdetails", "1")
                .addQueryParameter("accept-language", "ru")
                .build();
        Request request = new Request.Builder().url(httpUrl).header("User-Agent", "customerclient").build();
        QueryList<_Point> points = new QueryList<>();
        try (Response response = sClient.newCall(request).execute()) {
            // Any non-2xx code throws before the body is read.
            if (!response.isSuccessful()) throw new IOException("Nominatim: HTTP " + response.code());
            // getAsJsonArray throws IllegalStateException when the body is not an array; the catch
            // below rewraps it as IOException.
            JsonArray places = JsonParser.parseString(response.body().string()).getAsJsonArray();
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                // A place without an address block gets an empty object, so every address field
                // reads as an empty string.
                JsonObject address = place.has("address") ? place.getAsJsonObject("address") : new JsonObject();
                String city = text(address, "city");
                // The city falls back to town, then village. An address with only a town gives
                // that town as the city; with none of the three, the city is empty.
                if (city.isEmpty()) city = text(address, "town");
                if (city.isEmpty()) city = text(address, "village");
                points.add(new _Point(_Point.Type.NOMINATIM, text(place, "display_name"), text(address, "country"), city,
                        text(address, "road"), text(address, "house_number"), text(place, "name"),
                        place.get("lat").getAsDouble(), place.get("lon").getAsDouble()));
            }
        } catch (IllegalStateException e) {
            // Callers handle only IOException, whether the service answered with an error or with
            // JSON of an unexpected shape.
            throw new IOException(e);
        }
        return points;
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        // A missing key and an explicit JSON null both give an empty string.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
