/*
 * Builds server addresses from one system property and maps the known ApiUrls constants to paths
 * under that address. Track playback is handed on to the broadcast helper.
 */
package unnamed;

import android.content.Context;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Server address and track playing helpers.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The base address of the server the app calls: the system property tubefree.server. */
    public static String serverUrl() {
        // When the property is unset this is "", and decode then returns "" for every input.
        return System.getProperty("tubefree.server", "");
    }

    /**
     * Maps an ApiUrls address to serverUrl() + "/" + the name of its ApiUrls field. Decodes
     * nothing. Returns "" when the server is unset or the value is no ApiUrls address.
     */
    public static String decode(String encoded) {
        String server = serverUrl();
        if (server.isEmpty() || encoded == null) {
            return "";
        }
        // Matches by equals, so only the exact constants map. For example, a server "S" with
        // ApiUrls.searchUrl gives "S/searchUrl".
        if (encoded.equals(ApiUrls.searchUrl)) {
            return server + "/searchUrl";
        } else if (encoded.equals(ApiUrls.searchApiUrl)) {
            return server + "/searchApiUrl";
        } else if (encoded.equals(ApiUrls.episodesUrl)) {
            return server + "/episodesUrl";
        }
        return "";
    }

    public static void playTrack(Context context, int position, ArrayList<TrackObject> tracks) {
        // Playback starts through a broadcast that carries the list and the position, not through
        // a direct call to a player.
        DimensionUtils.playTracks(context, position, tracks);
    }
}
