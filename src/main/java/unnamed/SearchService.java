package unnamed;

import com.pritanex.tubefree.model.TrackObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search calls over the ApiUrls addresses: suggestions from the track search (searchApiUrl) and
 * the mp3 search (searchUrl). Both block, so callers run them in a BackgroundLoadTask. A failed
 * request or an unreadable answer gives an empty list.
 */
public final class SearchService {

    private SearchService() {
    }

    /** Names of the tracks matching query, from the "results" array of the track search. */
    public static List<SearchSuggestion> fetchSuggestions(String query) {
        List<SearchSuggestion> suggestions = new ArrayList<>();
        try {
            String url = AppUtils.decode(ApiUrls.searchApiUrl) + "?search=" + encode(query);
            JSONArray array = new JSONObject(get(url)).getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                suggestions.add(new SearchSuggestion(array.getJSONObject(i).getString("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestions;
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
        return new HttpClient().newCall(request).execute().body().string();
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
