/*
 * Static helpers used across the app: the drawer theme list built from a colour table, server
 * address building, playback broadcasts that carry a list and a position, system intents with a
 * toast when nothing handles them, and formatting of counts, dates and bitmaps. The only state is
 * appContext, which initialize sets. The intent helpers share openIntent, which adds the new-task
 * flag outside an Activity. The blur scales a copy of the bitmap and then runs boxBlur in a
 * horizontal and a vertical pass.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small shared helpers: screen sizes, themes, intents, messages and the playback broadcasts.
 */
public class DimensionUtils {

    /**
     * Main, status bar and accent colour of each drawer theme, in list order.
     */
    public static final int[][] THEMES = {
            {0xFFE53935, 0xFFB71C1C, 0xFFFF5252},
            {0xFF1E88E5, 0xFF0D47A1, 0xFF448AFF},
            {0xFF43A047, 0xFF1B5E20, 0xFF00C853},
            {0xFF8E24AA, 0xFF4A148C, 0xFFE040FB},
            {0xFFFB8C00, 0xFFE65100, 0xFFFF9100},
            {0xFF00897B, 0xFF004D40, 0xFF1DE9B6},
            {0xFF3949AB, 0xFF1A237E, 0xFF536DFE},
            {0xFF6D4C41, 0xFF3E2723, 0xFFA1887F},
            {0xFF546E7A, 0xFF263238, 0xFF90A4AE},
            {0xFFD81B60, 0xFF880E4F, 0xFFFF4081}
    };

    /**
     * Stays null until initialize has been called.
     */
    public static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ArrayList<ThemeColors> getThemes() {
        // A new list is built on each call, so callers may change it. Each entry's position is its
        // row index, so a stored position leads back to the same THEMES row.
        ArrayList<ThemeColors> themes = new ArrayList<>();
        for (int i = 0; i < THEMES.length; i++) {
            themes.add(new ThemeColors(i, THEMES[i][0], THEMES[i][1], THEMES[i][2]));
        }
        return themes;
    }

    /**
     * The remote config address; the caller appends the package name.
     */
    public static String resolve(String path) {
        // For example, a server "S" and path "pkg" give "S/config/pkg"; with the server unset the
        // result is "/config/pkg".
        return AppUtils.serverUrl() + "/config/" + path;
    }

    /**
     * A source-type-0 stream reference plus the stream key gives the playable URL.
     */
    public static String resolveStreamUrl(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The separator depends on whether the URL already has a query: "u" gives "u?client_id=K",
        // and "u?a=1" gives "u?a=1&client_id=K". The key is appended without encoding, and an
        // empty URL gives null.
        return url + (url.contains("?") ? "&" : "?") + "client_id=" + key;
    }

    public static String resolveArtworkUrl(String url) {
        // Null or empty gives "", and anything else is trimmed.
        return TextUtils.isEmpty(url) ? "" : url.trim();
    }

    /**
     * The large variant of a "-large" artwork address; other addresses are returned as they are.
     */
    public static String toLargeImageUrl(String url) {
        // Every occurrence is replaced, so "a-large.jpg" becomes "a-t500x500.jpg".
        return url == null ? null : url.replace("-large.", "-t500x500.");
    }

    public static void playTracks(Context context, int position, ArrayList<TrackObject> tracks) {
        // The player side reads these extras by their key strings, so the keys here and the ones
        // read by the receiver have to match.
        Intent intent = new Intent("action.playmp3.tubefree.item.INTENT_ITEM_TRACK_CLICKED_PLAY");
        intent.putParcelableArrayListExtra("KEY_LIST_TRACKS", tracks);
        intent.putExtra("KEY_POSITION", position);
        context.sendBroadcast(intent);
    }

    public static void playVideos(Context context, ArrayList<VideoObject> videos, int position) {
        Intent intent = new Intent("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY");
        intent.putParcelableArrayListExtra("videoLists", videos);
        intent.putExtra("videoPosition", position);
        context.sendBroadcast(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no manager or no active network. Being connected shows there
        // is a link, not that the server can be reached.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No connection")
                .setMessage("Please check your network connection and try again.")
                .setPositiveButton("Ok", null)
                .show();
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits, so both the large and the xlarge screen sizes count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Window type of dialogs that may be shown over other apps by the floating player.
     */
    public static int getWindowType() {
        // Before Android O, overlays use TYPE_PHONE; from O on, they must use
        // TYPE_APPLICATION_OVERLAY.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Height of a 16:9 player of the given width.
     */
    public static int heightForWidth(int width) {
        // Integer division rounds down: a width of 1080 gives 9720/16 = 607.
        return width * 9 / 16;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status bar dimension by name and returns 0 when it is not
        // defined.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Registers a receiver of the app's own broadcasts that other apps cannot reach: not exported
     * from API 33, and below it behind the manifest's signature permission, which the app holds
     * and the system's own broadcasts pass.
     */
    public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, "com.pritanex.tubefree.permission.PRIVATE_BROADCAST", null);
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is always added here, so this call also works from a service or
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(context, "No application can open " + url);
        }
    }

    /**
     * Opens the system settings screen of this app.
     */
    public static void openPreferences(Activity activity) {
        // The "package:" URI opens the details page of this particular app.
        openIntent(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        openIntent(context, Intent.createChooser(intent, "Share"));
    }

    public static void shareVideo(Context context, VideoObject video) {
        // Shares the watch address built from the video's id as plain text through the chooser.
        shareText(context, String.format("https://www.youtube.com/watch?v=%s", video.getVideoId()));
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        openIntent(activity, Intent.createChooser(intent, "Send feedback"));
    }

    public static void openIntent(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires the new-task flag;
        // an Activity keeps its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(context, "No application can do this");
        }
    }

    /**
     * Cursor and selection in the theme's accent colour.
     */
    public static void styleEditText(EditText editText, int color) {
        // Keeps the RGB and ANDs the alpha byte with 0x66, so an opaque colour (alpha 0xFF) gets
        // alpha 0x66 and the selection stays translucent.
        editText.setHighlightColor(color & 0x66FFFFFF);
        // setTextCursorDrawable only exists from API 29, so older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor is 2 dp wide, truncated to pixels and never narrower than 2 px; for
            // example, density 2.75 gives 5 px.
            cursor.setSize(Math.max(2, (int) (2 * editText.getResources().getDisplayMetrics().density)), 1);
            editText.setTextCursorDrawable(cursor);
        }
    }

    /**
     * A tab: the content colour over a bottom line in the given colour.
     */
    public static Drawable createTabBackground(int contentColor, int lineColor) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                new ColorDrawable(lineColor), new ColorDrawable(contentColor)});
        // Layer 1, the content, is inset 4 px from the bottom, so the lowest 4 px show layer 0 as
        // the line.
        layers.setLayerInset(1, 0, 0, 0, 4);
        return layers;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false for an empty path, a missing file or a failed delete.
        return file.exists() && file.delete();
    }

    /**
     * 950 -> "950", 1500 -> "1.5K", 2300000 -> "2.3M", 4000000000 -> "4B".
     */
    public static String formatCount(long count) {
        // Values below 1000 are printed as they are, negative values included.
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // Divides by 1000 at most three times and B is the last unit, so 5,000,000,000,000 gives
        // "5000B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Cuts to one decimal rather than rounding: 1999 becomes 1.999, then floor(19.99)/10 =
        // 1.9, giving "1.9K".
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /**
     * An ISO date ("2020-05-01T10:00:00Z" or "2020-05-01") as the time since then, e.g. "3 days
     * ago"; text that is no such date is returned as it is, null as "".
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date parsed = null;
        // The longer pattern is tried first. parse reads from the start of the text and ignores
        // what follows a match, so a trailing "Z" is ignored, and a date with no time fails the
        // first pattern and is read by the second.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Both patterns read the text as UTC.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                parsed = format.parse(date);
                break;
            } catch (Exception e) {
                // try the next pattern
            }
        }
        if (parsed == null) {
            return date;
        }
        // Clamped at 0, so a date in the future reads as "just now".
        long seconds = Math.max(0, (System.currentTimeMillis() - parsed.getTime()) / 1000);
        long[] sizes = {365L * 24 * 3600, 30L * 24 * 3600, 7L * 24 * 3600, 24 * 3600, 3600, 60};
        String[] names = {"year", "month", "week", "day", "hour", "minute"};
        // Tries the largest unit first and counts whole units by integer division, with a month as
        // 30 days and a year as 365. For example, 10 days is 864,000 s, which is 1 week, giving "1
        // week ago".
        for (int i = 0; i < sizes.length; i++) {
            long n = seconds / sizes[i];
            if (n > 0) {
                return n + " " + names[i] + (n > 1 ? "s" : "") + " ago";
            }
        }
        // Reached when less than 60 seconds have passed.
        return "just now";
    }

    /**
     * Blocking download of an image; call off the main thread. Null when it cannot be had.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        try {
            // Any failure, a failed download included, is printed and returned as null.
            return Picasso.with(context).load(url).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A box blur of the bitmap scaled by scale, repeated three times with the given radius.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float scale, int radius) {
        if (source == null) {
            return null;
        }
        // Each side is at least 1 px: a 4 px width at scale 0.1 rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is a mutable ARGB_8888 bitmap, so setPixels can write into it while the source
        // stays unchanged.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy with no blur.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs the rows into buffer and then the columns back into pixels, so pixels
        // holds the result after every pass. Three box passes come close to a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // Lines and length swap roles, so the same loop can walk either rows or columns.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so edge pixels average fewer samples: radius
                // 2 at i = 0 covers 0..2, so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0..255 instead of letting the sign bit
                    // make it negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each channel's average is rounded down. in and out must be different arrays,
                // because every window reads neighbours that have not been written yet.
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
