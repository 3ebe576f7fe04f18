/*
 * Builds a query URL from a decoded base address and a URL-encoded value, fetches it with a
 * blocking GET, and maps each JSON result object to a TrackObject. The two searches differ only in
 * the parameter, the array and field names they read, the key suffix and the source type they set.
 */
package unnamed;

import com.pritanex.tubefree.model.TrackObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search calls over the ApiUrls addresses: the track search (searchApiUrl), for suggestions and
 * an artist's tracks, and the mp3 search (searchUrl). Both block, so callers run them in a BackgroundLoadTask. A failed
 * request or an unreadable answer gives an empty list.
 */
public final class SearchService {

    private SearchService() {
    }

    /** Names of the tracks matching query, from the track search. */
    public static List<SearchSuggestion> fetchSuggestions(String query) {
        List<SearchSuggestion> suggestions = new ArrayList<>();
        // One suggestion per found track, in result order. Duplicates are kept, and a failed
        // search gives no suggestions.
        for (TrackObject track : searchTracks("search", query)) {
            suggestions.add(new SearchSuggestion(track.getTitle()));
        }
        return suggestions;
    }

    /**
     * Tracks of the track search whose parameter name ("search": words of title and artist,
     * "artist_name": one artist) matches value, from its "results" array. They are source type 0:
     * their "audio" stream reference is resolved with the stream key when played or downloaded.
     */
    public static ArrayList<TrackObject> searchTracks(String name, String value) {
        ArrayList<TrackObject> tracks = new ArrayList<>();
        try {
            // E.g. name "artist_name" and value "a b" append "?artist_name=a+b", since URLEncoder
            // writes a space as a plus.
            String url = AppUtils.decode(ApiUrls.searchApiUrl) + "?" + name + "=" + encode(value);
            JSONArray array = new JSONObject(get(url)).getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                TrackObject track = new TrackObject();
                // Every field is required: a missing or mistyped one throws, ends the loop and
                // leaves only the tracks added before it.
                track.setId(object.getInt("id"));
                track.setTitle(object.getString("name"));
                track.setArtist(object.getString("artist_name"));
                track.setImage(object.getString("image"));
                track.setMp3Url(object.getString("audio"));
                track.setDuration(object.getInt("duration"));
                track.setKey(track.getId() + "_jamendo");
                track.setType(0); // 0 for a stream reference of the track search
                tracks.add(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    /** Tracks matching keyword, from the "result" array of the mp3 search. */
    public static ArrayList<TrackObject> search(String keyword) {
        ArrayList<TrackObject> tracks = new ArrayList<>();
        try {
            String url = AppUtils.decode(ApiUrls.searchUrl) + "?q=" + encode(keyword);
            JSONArray array = new JSONObject(get(url)).getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                TrackObject track = new TrackObject();
                track.setId(object.getInt("id"));
                track.setTitle(object.getString("title"));
                track.setArtist(object.getString("artist"));
                track.setImage(object.getString("image"));
                track.setMp3Url(object.getString("mp3Url"));
                track.setDuration(object.getInt("duration"));
                // Same id-plus-suffix key as searchTracks but with another suffix, so equal ids
                // from the two searches stay distinct; e.g. id 42 gives "42_mp3".
                track.setKey(track.getId() + "_mp3");
                track.setType(1); // 1 for a direct mp3 address
                tracks.add(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    private static String get(String url) throws java.io.IOException {
        HttpRequest request = new HttpRequest.Builder().url(url).build();
        // Blocks until the whole body is read. A failed connection throws IOException to the
        // search methods, which catch it.
        return new HttpClient().newCall(request).execute().body().string();
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        // A null value is sent as an empty parameter.
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
