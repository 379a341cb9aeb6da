/*
 * Each API call builds its own query and goes through request, which downloads the body as one
 * string and parses it with Gson into the ApiResponse type its TypeToken names. The radio calls
 * share one type token and differ only in their filters and in the offset and limit that page
 * adds. Bundled files are parsed the same way from the app's assets, and cover art comes from a
 * separate Last.fm lookup.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravemex.BBCradionorfolk.model.CountriesModel;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.model.ThemeModel;
import com.bravemex.BBCradionorfolk.model.UIConfigModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Reads the bundled JSON files and calls the radio API at "{endPoint}api/{method}?api_key=...".
 * Every call returns null on any failure.
 */
public class ApiClient {

    private static final Gson GSON = new Gson();
    /**
     * The anonymous subclass keeps the generic type ApiResponse<RadioModel> for Gson; all four
     * radio calls reuse it.
     */
    private static final Type RADIOS = new TypeToken<ApiResponse<RadioModel>>() {
    }.getType();
    /** The track.getInfo service for cover art; the system property "lastfm.url" overrides it. */
    private static final String LASTFM_URL = System.getProperty("lastfm.url", "https://ws.audioscrobbler.com/2.0/");

    public static <T> T loadLocalJson(Context context, String fileName, Type type) {
        // The reader is closed by try-with-resources; a missing asset or bad JSON is printed.
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }

    public static ApiResponse<CountriesModel> getCountries(String endPoint, String apiKey) {
        return request(endPoint, "countries", apiKey, "", new TypeToken<ApiResponse<CountriesModel>>() {
        }.getType());
    }

    public static ApiResponse<UIConfigModel> getUiConfigs(String endPoint, String apiKey) {
        return request(endPoint, "ui", apiKey, "", new TypeToken<ApiResponse<UIConfigModel>>() {
        }.getType());
    }

    public static ApiResponse<ThemeModel> getThemes(String endPoint, String apiKey) {
        return request(endPoint, "themes", apiKey, "", new TypeToken<ApiResponse<ThemeModel>>() {
        }.getType());
    }

    public static ApiResponse<RadioModel> getRadios(String endPoint, String apiKey, int offset, int limit) {
        return request(endPoint, "radios", apiKey, page(offset, limit), RADIOS);
    }

    public static ApiResponse<RadioModel> getRadiosByCategory(String endPoint, String apiKey, long categoryId, int offset, int limit) {
        // The category id comes before paging: category 7 at offset 0 with limit 20 adds
        // "&cat_id=7&offset=0&limit=20".
        return request(endPoint, "radios", apiKey, "&cat_id=" + categoryId + page(offset, limit), RADIOS);
    }

    public static ApiResponse<RadioModel> getRadiosByCountry(String endPoint, String apiKey, long countryId, int offset, int limit) {
        return request(endPoint, "radios", apiKey, "&country_id=" + countryId + page(offset, limit), RADIOS);
    }

    public static ApiResponse<RadioModel> searchRadios(String endPoint, String apiKey, String query, int offset, int limit) {
        // Uri.encode escapes the query, so "rock fm" is sent as "rock%20fm".
        return request(endPoint, "radios", apiKey, "&q=" + Uri.encode(query) + page(offset, limit), RADIOS);
    }

    /** The largest cover image that track.getInfo lists for the title, or null. */
    public static String fetchCoverArt(String song, String artist, String apiKey) {
        // Without a key, no request is made.
        if (TextUtils.isEmpty(apiKey)) return null;
        try {
            String json = download(LASTFM_URL + "?method=track.getInfo&format=json&api_key=" + Uri.encode(apiKey)
                    + "&artist=" + Uri.encode(artist != null ? artist : "") + "&track=" + Uri.encode(song != null ? song : ""));
            // A missing level, from track to album to image list, ends in null.
            JsonObject track = json != null ? GSON.fromJson(json, JsonObject.class).getAsJsonObject("track") : null;
            JsonObject album = track != null ? track.getAsJsonObject("album") : null;
            JsonArray images = album != null ? album.getAsJsonArray("image") : null;
            String url = null;
            if (images != null) {
                // Later entries overwrite earlier ones, so the last non-empty address wins; when
                // all are empty, the result is null.
                for (JsonElement image : images) {
                    // An entry without a #text member throws, and the catch below turns that into
                    // null.
                    String text = image.getAsJsonObject().get("#text").getAsString();
                    if (!TextUtils.isEmpty(text)) url = text;
                }
            }
            return url;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }

    /** An image address as given, or resolved against the API host when it is relative. */
    public static String resolveUrl(String endPoint, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http") || TextUtils.isEmpty(endPoint)) return path;
        // Plain concatenation, so the endpoint must end with a slash.
        return endPoint + path;
    }

    private static String page(int offset, int limit) {
        return "&offset=" + offset + "&limit=" + limit;
    }

    private static <T> ApiResponse<T> request(String endPoint, String method, String apiKey, String query, Type type) {
        try {
            String json = download(endPoint + "api/" + method + "?api_key=" + Uri.encode(apiKey) + query);
            return json != null ? GSON.fromJson(json, type) : null;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and reading; a timeout throws, and the caller returns
        // null.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any final status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole body one token; an empty body yields an empty
                // string.
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }
}
