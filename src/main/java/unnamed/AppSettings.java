/*
 * Keeps the app's state and the remote config in one private preferences file, with one typed
 * getter and setter per key and a fixed default for each. Every setter goes through apply(), so a
 * later read in the same process sees the new value at once, while the disk write happens in the
 * background. Several public names share one key, so a value written under one name reads back
 * under another. Nothing is cached here: each getter reads the preferences again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritanex.tubefree.model.VideoObject;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The app's settings, kept in the SharedPreferences file "tubefree". Where callers write a value
 * under one name and read it under another, both names use the same key:
 * setTheme/setThemeColor and getTheme/getCurrentTheme/getThemeColors ("theme*"),
 * setShuffle and isShuffle/isShuffleEnabled, setActive/setAppForeground and isAppForeground,
 * setPlayerActive and isPlaybackAllowed, setPlayingVideoId and getCurrentVideoId,
 * setSleepTimerMinutes and getSleepTimerMinutes/getSleepTimerDuration (ms). Video mode holds
 * while no audio track is current (setPlayingTrackId; MainActivity clears it when a video starts).
 * The remote config that HomeActivity parses is stored under the names the readers use:
 * isDownload the download queue state, developer the developer id, youtube_api_key the stream
 * key, small the banner ad type, large the interstitial ad type, tag1/tag2 the banner and
 * interstitial ids of the second network, tag3 the back-player ad type, tag4 the back-to-home
 * state, tag5 the float show state, tag6 the home press action, tag8 the background play flag,
 * tag10 the lock screen playback; isHD, isParserOnlineGD, tag9, mode and style are kept unread.
 * isPremium is a stored flag that no code sets.
 */
public class AppSettings {

    /**
     * Public, so code outside this class can read or edit any key directly, and such reads get
     * none of the defaults below.
     */
    public final SharedPreferences preferences;

    public AppSettings(Context context) {
        // Taking the application context means an Activity passed in is not held. Every instance
        // opens the same named file, so all instances see the same values.
        preferences = context.getApplicationContext().getSharedPreferences("tubefree", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        // Each setter opens its own editor, so two setter calls are two separate writes, not one
        // change that lands together.
        preferences.edit().putInt(key, value).apply();
    }

    private String getString(String key) {
        // A missing key reads as "", so callers test for an empty string rather than for null.
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        // A flag that was never written reads as false.
        return preferences.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // Theme: the four values of a ThemeColors. No stored theme reads back with colour 0.
    public ThemeColors getThemeColors() {
        // Each key is read on its own, and each one falls back to 0 when it is missing.
        return new ThemeColors(getInt("themePosition", 0), getInt("themeColor", 0),
                getInt("themeDarkColor", 0), getInt("themeAccentColor", 0));
    }

    public ThemeColors getTheme() {
        return getThemeColors();
    }

    public ThemeColors getCurrentTheme() {
        return getThemeColors();
    }

    public void setThemeColor(ThemeColors colors) {
        // All four keys go into one editor and one apply(), so a theme's position and colours are
        // stored together and never mixed with those of an earlier theme.
        preferences.edit().putInt("themePosition", colors.getPosition())
                .putInt("themeColor", colors.getColor())
                .putInt("themeDarkColor", colors.getDarkColor())
                .putInt("themeAccentColor", colors.getAccentColor()).apply();
    }

    public void setTheme(ThemeColors colors) {
        setThemeColor(colors);
    }

    public boolean isPremium() {
        return getBoolean("premium");
    }

    // Player state
    public boolean isShuffle() {
        return getBoolean("shuffle");
    }

    public boolean isShuffleEnabled() {
        return isShuffle();
    }

    public void setShuffle(boolean shuffle) {
        putBoolean("shuffle", shuffle);
    }

    public int getRepeatMode() {
        // The int is kept exactly as it was set; no range check is made here.
        return getInt("repeatMode", 0);
    }

    public void setRepeatMode(int repeatMode) {
        putInt("repeatMode", repeatMode);
    }

    public boolean isAppForeground() {
        return getBoolean("appForeground");
    }

    public void setAppForeground(boolean foreground) {
        putBoolean("appForeground", foreground);
    }

    public void setActive(boolean active) {
        setAppForeground(active);
    }

    public boolean isPlaybackAllowed() {
        // Defaults to false, so playback is not allowed until setPlayerActive(true) has been
        // stored.
        return getBoolean("playerActive");
    }

    public void setPlayerActive(boolean active) {
        putBoolean("playerActive", active);
    }

    public int getPlayerMode() {
        return getInt("playerMode", 0);
    }

    public void setPlayerMode(int mode) {
        putInt("playerMode", mode);
    }

    public void setFullScreen(boolean fullScreen) {
        putBoolean("fullScreen", fullScreen);
    }

    public boolean isLockDialogDisabled() {
        return getBoolean("lockDialogDisabled");
    }

    public void setLockDialogDisabled(boolean disabled) {
        putBoolean("lockDialogDisabled", disabled);
    }

    public int getFloatingSize() {
        return getInt("floatingSize", 0);
    }

    public void setFloatingSize(int size) {
        putInt("floatingSize", size);
    }

    public String getCurrentVideoId() {
        return getString("playingVideoId");
    }

    public void setPlayingVideoId(String videoId) {
        putString("playingVideoId", videoId);
    }

    public boolean isVideoMode() {
        // True for both a missing and an empty track id. Storing "" or null (which removes the
        // key) therefore brings back video mode.
        return TextUtils.isEmpty(getString("playingTrackId"));
    }

    public void setPlayingTrackId(String trackId) {
        putString("playingTrackId", trackId);
    }

    /** The video ids of the list last sent to the video player. */
    public void setVideoList(ArrayList<VideoObject> videos) {
        // Only the ids are kept, as a JSON array string such as ["a","b"]. An empty list stores
        // "[]".
        JSONArray ids = new JSONArray();
        for (VideoObject video : videos) {
            ids.put(video.getVideoId());
        }
        putString("videoList", ids.toString());
    }

    // Sleep timer: stored in minutes, read in minutes or in milliseconds.
    public boolean isSleepTimerEnabled() {
        return getBoolean("sleepTimerEnabled");
    }

    public void setSleepTimerEnabled(boolean enabled) {
        putBoolean("sleepTimerEnabled", enabled);
    }

    public int getSleepTimerMinutes() {
        return getInt("sleepTimerMinutes", 0);
    }

    public void setSleepTimerMinutes(int minutes) {
        putInt("sleepTimerMinutes", minutes);
    }

    public int getSleepTimerDuration() {
        // Minutes become milliseconds in int arithmetic, for example 30 gives 30*60*1000 =
        // 1,800,000. Past 35,791 minutes the product no longer fits in an int and wraps.
        return getSleepTimerMinutes() * 60 * 1000;
    }

    public void setSleepTimerRemaining(int millis) {
        // Stored in milliseconds, unlike sleepTimerMinutes, which is stored in minutes.
        putInt("sleepTimerRemaining", millis);
    }

    // Counters. They start at 1: history, play order and favourite order of 0 mean "not listed".
    public int getHistoryIndex() {
        return getInt("historyIndex", 1);
    }

    public void setHistoryIndex(int index) {
        // Nothing here increments or locks. A caller reads the value, uses it and writes back the
        // next one, so two callers must not interleave between the read and the write.
        putInt("historyIndex", index);
    }

    public int getPlayCount() {
        return getInt("playCount", 1);
    }

    public void setPlayCount(int count) {
        putInt("playCount", count);
    }

    public int getNextFavoriteId() {
        return getInt("nextFavoriteId", 1);
    }

    public void setNextFavoriteId(int id) {
        putInt("nextFavoriteId", id);
    }

    public int getNextPlaylistId() {
        return getInt("nextPlaylistId", 1);
    }

    public void setNextPlaylistId(int id) {
        putInt("nextPlaylistId", id);
    }

    public int getFirstLaunchFlag() {
        // Defaults to 0 until setFirstLaunchFlag stores something else.
        return getInt("firstLaunch", 0);
    }

    public void setFirstLaunchFlag(int flag) {
        putInt("firstLaunch", flag);
    }

    public void setMode(int mode) {
        putInt("mode", mode);
    }

    public void setStyle(int style) {
        putInt("style", style);
    }

    // Remote config (HomeActivity), see the class comment for the pairs.
    public int getDownloadQueueState() {
        // Defaults to 1, unlike the other remote-config ints, which default to 0 before any config
        // has been saved.
        return getInt("isDownload", 1);
    }

    public void setDownloadQueueState(int state) {
        putInt("isDownload", state);
    }

    public String getDeveloperId() {
        return getString("developer");
    }

    public void setDeveloperId(String id) {
        putString("developer", id);
    }

    public String getStreamKey() {
        return getString("youtube_api_key");
    }

    public String getStreamQuality() {
        // Returns exactly the string getStreamKey returns, read from the same key.
        return getStreamKey();
    }

    public void setYoutubeApiKey(String key) {
        putString("youtube_api_key", key);
    }

    public int getBannerAdType() {
        // Reads 0 until the remote config has been stored.
        return getInt("small", 0);
    }

    public void setBannerAdType(int type) {
        putInt("small", type);
    }

    public int getInterstitialAdType() {
        return getInt("large", 0);
    }

    public void setInterstitialAdType(int type) {
        putInt("large", type);
    }

    public void setHd(int hd) {
        putInt("isHD", hd);
    }

    public void setParserOnlineGd(int parser) {
        putInt("isParserOnlineGD", parser);
    }

    public String getFacebookBannerId() {
        return getString("tag1");
    }

    public void setFacebookBannerId(String id) {
        putString("tag1", id);
    }

    public String getFacebookInterstitialId() {
        return getString("tag2");
    }

    public void setFacebookInterstitialId(String id) {
        putString("tag2", id);
    }

    public int getBackPlayerAdType() {
        return getInt("tag3", 0);
    }

    public void setBackPlayerAdType(int type) {
        putInt("tag3", type);
    }

    public int getBackToHomeState() {
        return getInt("tag4", 0);
    }

    public void setBackToHomeState(int state) {
        putInt("tag4", state);
    }

    public int getFloatShowState() {
        return getInt("tag5", 0);
    }

    public int getShowFloat() {
        return getFloatShowState();
    }

    public void setFloatShowState(int state) {
        putInt("tag5", state);
    }

    public int getHomePressAction() {
        return getInt("tag6", 0);
    }

    public void setHomePressAction(int action) {
        putInt("tag6", action);
    }

    public String getBackgroundPlayFlag() {
        // Kept as a string rather than an int, so it reads "" until it is set.
        return getString("tag8");
    }

    public void setBackgroundPlayFlag(String flag) {
        putString("tag8", flag);
    }

    public void setTag9(String tag) {
        putString("tag9", tag);
    }

    public int getLockScreenPlayback() {
        return getInt("tag10", 0);
    }

    public void setLockScreenPlayback(int playback) {
        putInt("tag10", playback);
    }

    public int getDateDisplayMode() {
        // No method in this class writes this key, so it reads 0 unless it is set through the
        // public preferences field.
        return getInt("dateDisplayMode", 0);
    }
}
