/*
 * Posts and removes the single media notification for the current track. The constructor creates a
 * low-importance channel on Android 8 and later, where a notification needs one. showNotification
 * rebuilds the whole notification on each call with the current title, artist and play state. Each
 * button carries a PendingIntent from action(), which is a broadcast limited to the app's own
 * package.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pritanex.tubefree.model.TrackObject;

/**
 * The notification of the current audio track. Its buttons send the broadcasts that
 * MusicPlayerService handles: back, play/pause, next and close.
 */
public class NotificationController {
    /**
     * Shared by notify and cancel, so cancelNotification removes exactly what showNotification
     * posted.
     */
    public static final int NOTIFICATION_ID = 1001;
    public static final String CHANNEL_ID = "music_player";

    public Context context;
    public NotificationManager manager;

    public NotificationController(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without making a sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music player",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A playing track shows a pause button and cannot be swiped away; a paused one shows play.
     */
    public void showNotification(TrackObject track, boolean playing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(track.getTitle())
                .setContentText(track.getArtist())
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, "Back",
                        action(1, "action.playmp3.tubefree.play.back"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", action(2, "action.playmp3.tubefree.send.pause.play"))
                .addAction(android.R.drawable.ic_media_next, "Next",
                        action(3, "action.playmp3.tubefree.play.next"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close",
                        action(4, "action.playmp3.tubefree.send.pause.close"));
        // Uses the same id every time, so each call replaces the shown notification rather than
        // adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        manager.cancel(NOTIFICATION_ID);
    }

    public final PendingIntent action(int requestCode, String action) {
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of making a new
        // one. FLAG_IMMUTABLE fixes the intent's contents, and Android 12 and later require a
        // mutability flag.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
