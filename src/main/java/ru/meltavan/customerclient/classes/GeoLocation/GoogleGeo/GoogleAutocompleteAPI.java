package ru.meltavan.customerclient.classes.GeoLocation.GoogleGeo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.common.LINQ.QueryList;

/**
 * Подсказки адресов (Place Autocomplete в формате Google): только PlaceId и тексты, адрес и
 * координаты даёт GoogleDetailAPI. Запрос — через GoogleDetailAPI.request (настройки группы).
 */
public class GoogleAutocompleteAPI {

    /** Блокирующий поиск по тексту; непроверенные точки GOOGLE. */
    public QueryList<_Point> autocomplete(String text) throws Exception {
        JsonObject answer = GoogleDetailAPI.request("place/autocomplete/json", "input", text);
        String status = answer.get("status").getAsString();
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            throw new Exception("Place autocomplete: " + status);
        }
        QueryList<_Point> points = new QueryList<>();
        for (JsonElement element : answer.getAsJsonArray("predictions")) {
            JsonObject prediction = element.getAsJsonObject();
            JsonObject formatting = prediction.getAsJsonObject("structured_formatting");
            points.add(new _Point(prediction.get("place_id").getAsString(), formatting.get("main_text").getAsString(),
                    formatting.has("secondary_text") ? formatting.get("secondary_text").getAsString() : ""));
        }
        return points;
    }
}
