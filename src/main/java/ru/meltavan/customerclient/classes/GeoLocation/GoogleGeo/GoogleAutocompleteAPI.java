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
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Подсказки адресов (Place Autocomplete в формате Google): только PlaceId и тексты, адрес и
 * координаты даёт GoogleDetailAPI. Адрес и ключ — из настроек группы (геокодер типа Google), иначе сервер группы.
 */
public class GoogleAutocompleteAPI {

    private static final OkHttpClient sClient = new OkHttpClient();

    /** Блокирующий поиск по тексту; непроверенные точки GOOGLE. */
    public QueryList<_Point> autocomplete(String text) throws Exception {
        _GroupParams settings = Collections.me().getGroupSettings();
        String url = settings.getGeocoderUrl(_GroupParams.Type.Google);
        if (TextUtils.isEmpty(url)) url = Server.GetGroupChannel(false) + "/";
        HttpUrl httpUrl = HttpUrl.get(url + "place/autocomplete/json").newBuilder()
                .addQueryParameter("input", text)
                .addQueryParameter("key", settings.getGeocoderKey(_GroupParams.Type.Google))
                .addQueryParameter("language", "ru")
                .build();
        QueryList<_Point> points = new QueryList<>();
        try (Response response = sClient.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            String status = answer.get("status").getAsString();
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                throw new Exception("Place autocomplete: " + status);
            }
            for (JsonElement element : answer.getAsJsonArray("predictions")) {
                JsonObject prediction = element.getAsJsonObject();
                JsonObject formatting = prediction.getAsJsonObject("structured_formatting");
                points.add(new _Point(prediction.get("place_id").getAsString(), formatting.get("main_text").getAsString(),
                        formatting.has("secondary_text") ? formatting.get("secondary_text").getAsString() : ""));
            }
        }
        return points;
    }
}
