// Part of the taxi server stand-in (see TaxiServerStub): geometry and the small address list the
// stand-in searches. Plain Java, no Android classes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Great-circle distances, routes through points, and the stand-in's addresses in one city. */
final class StubGeo {
    static final String CITY = "Самара", COUNTRY = "Россия";
    /** Average city speed for durations, km/h. */
    static final double SPEED_KMH = 30;

    /** {placeId, object name, street, house, postcode, lat, lon} */
    static final Object[][] ADDRESSES = {
            {"p1", "Железнодорожный вокзал", "Комсомольская площадь", "1", "443030", 53.1869, 50.1238},
            {"p2", "Аэропорт Курумоч", "", "", "443901", 53.5049, 50.1643},
            {"p3", "Площадь Революции", "улица Куйбышева", "95", "443099", 53.1905, 50.0964},
            {"p4", "", "улица Молодогвардейская", "151", "443001", 53.2005, 50.1135},
            {"p5", "", "улица Ново-Садовая", "106", "443068", 53.2215, 50.1705},
            {"p6", "", "проспект Ленина", "1", "443110", 53.2030, 50.1372},
            {"p7", "", "улица Галактионовская", "141", "443010", 53.1985, 50.1103},
            {"p8", "", "улица Самарская", "205", "443001", 53.2032, 50.1196},
            {"p9", "Театр оперы и балета", "площадь Куйбышева", "1", "443010", 53.1960, 50.1025},
            {"p10", "", "улица Ленинградская", "46", "443020", 53.1917, 50.1043},
            {"p11", "ТЦ Космопорт", "улица Дыбенко", "30", "443080", 53.2083, 50.2020},
            {"p12", "", "улица Полевая", "2", "443110", 53.2104, 50.1224},
            {"p13", "", "Московское шоссе", "4", "443086", 53.2095, 50.1408},
            {"p14", "", "улица Фрунзе", "167", "443010", 53.1972, 50.1092},
    };

    private StubGeo() {}

    /** Great-circle distance, km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Length of a path of {lat, lon} points, km. */
    static double lengthKm(List<double[]> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += distanceKm(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return km;
    }

    /** The route through the waypoints with intermediate points every ~200 m. */
    static List<double[]> route(List<double[]> waypoints) {
        List<double[]> route = new ArrayList<>();
        for (int i = 0; i < waypoints.size(); i++) {
            double[] b = waypoints.get(i);
            if (i > 0) {
                double[] a = waypoints.get(i - 1);
                int steps = Math.max(1, (int) Math.ceil(distanceKm(a[0], a[1], b[0], b[1]) / 0.2));
                for (int s = 1; s < steps; s++) {
                    double t = (double) s / steps;
                    route.add(new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
                }
            }
            route.add(b);
        }
        return route;
    }

    static String displayName(Object[] a) {
        String street = a[3].toString().isEmpty() ? a[2].toString() : a[2] + " " + a[3];
        StringBuilder name = new StringBuilder();
        for (Object part : new Object[]{a[1], street, CITY, COUNTRY}) {
            if (!part.toString().isEmpty()) name.append(name.length() == 0 ? "" : ", ").append(part);
        }
        return name.toString();
    }

    /** Nominatim-style search: every word of the query occurs in the address (ignoring case). */
    static JsonArray search(String query, int limit) {
        // Unlike Nominatim, which geocodes OpenStreetMap data and ranks its matches, this stub
        // only scans the fixed ADDRESSES list in list order and keeps an entry when each query
        // word, with dots, quotes and guillemets removed, occurs anywhere in its normalized
        // display name.
        JsonArray result = new JsonArray();
        String[] words = normalize(query).split("[\\s,]+");
        for (Object[] a : ADDRESSES) {
            String text = normalize(displayName(a));
            boolean all = true;
            for (String word : words) {
                String w = word.replaceAll("[.\"«»]", "");
                if (!w.isEmpty() && !text.contains(w)) all = false;
            }
            if (!all || result.size() >= limit) continue;
            JsonObject address = new JsonObject();
            address.addProperty("road", (String) a[2]);
            address.addProperty("house_number", (String) a[3]);
            address.addProperty("city", CITY);
            address.addProperty("country", COUNTRY);
            address.addProperty("postcode", (String) a[4]);
            JsonObject place = new JsonObject();
            // The place_id here is a short string such as "p1", whereas Nominatim gives place_id
            // as a number.
            place.addProperty("place_id", (String) a[0]);
            place.addProperty("name", (String) a[1]);
            place.addProperty("lat", String.valueOf(a[5]));
            place.addProperty("lon", String.valueOf(a[6]));
            place.addProperty("display_name", displayName(a));
            place.add("address", address);
            result.add(place);
        }
        return result;
    }

    /** Google-style place autocomplete: the search's addresses, main text the place details' name, the rest secondary. */
    static JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        for (JsonElement place : search(input, 5)) {
            JsonObject details = placeDetails(place.getAsJsonObject().get("place_id").getAsString()).getAsJsonObject("result");
            String main = details.get("name").getAsString(), address = details.get("formatted_address").getAsString();
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", main);
            formatting.addProperty("secondary_text", address.substring(main.length() + 2));
            JsonObject prediction = new JsonObject();
            prediction.add("place_id", details.get("place_id"));
            prediction.addProperty("description", address);
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    /** Google-style place details of one of the addresses. */
    static JsonObject placeDetails(String placeId) {
        JsonObject answer = new JsonObject();
        for (Object[] a : ADDRESSES) {
            if (!a[0].equals(placeId)) continue;
            JsonArray components = new JsonArray();
            String[][] parts = {{(String) a[3], "street_number"}, {(String) a[2], "route"}, {CITY, "locality"},
                    {COUNTRY, "country"}, {(String) a[4], "postal_code"}};
            for (String[] part : parts) {
                if (part[0].isEmpty()) continue;
                JsonObject component = new JsonObject();
                component.addProperty("long_name", part[0]);
                component.addProperty("short_name", part[0]);
                JsonArray types = new JsonArray();
                types.add(part[1]);
                component.add("types", types);
                components.add(component);
            }
            JsonObject location = new JsonObject();
            location.addProperty("lat", (Double) a[5]);
            location.addProperty("lng", (Double) a[6]);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("place_id", placeId);
            result.addProperty("name", a[1].toString().isEmpty() ? a[2] + " " + a[3] : (String) a[1]);
            result.addProperty("formatted_address", displayName(a));
            result.add("geometry", geometry);
            result.add("address_components", components);
            answer.add("result", result);
            answer.addProperty("status", "OK");
            return answer;
        }
        // An empty place_id, which handle passes when the parameter is absent, also gives
        // NOT_FOUND here, whereas Google's place details answer INVALID_REQUEST for a missing
        // place_id.
        answer.addProperty("status", "NOT_FOUND");
        return answer;
    }

    private static String normalize(String text) {
        return text.toLowerCase(new Locale("ru")).replace('ё', 'е');
    }
}
