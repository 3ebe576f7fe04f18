/*
 * Plays three tracks through the real MainActivity and MusicPlayerService. launch() makes
 * bindService return the service's binder, and track() builds each TrackObject and registers a
 * 5000 ms length for its resolved address. setUp starts playback at position 1 and waits until it
 * really plays. The tests drive sheet buttons, play broadcasts, notification actions and
 * sleep-timer broadcasts, checking the service, sheet and notification together through
 * assertPlaying. Time moves only through idleFor and waitFor, which mixes real-time polling with
 * main-looper idling.
 */
package com.pritanex.tubefree.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.TrackObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import unnamed.AppSettings;
import unnamed.TimeFormatter;
import unnamed.DimensionUtils;
import unnamed.RecentTrackAdapter;

/**
 * The audio player as a user meets it: MainActivity bound to MusicPlayerService, tracks sent with
 * the play broadcast, the sheet, the notification and the sleep timer. The MediaPlayer is
 * Robolectric's shadow, given the length of each stand-in address it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Every track's length in ms; the seek bar max, the 00:05 total time and the end-of-track
     * waits all derive from it.
     */
    static final int LENGTH = 5000;
    MainActivity main;
    MusicPlayerService service;

    /** The service MainActivity.onStart binds to. */
    static MusicPlayerService launch() {
        Application app = RuntimeEnvironment.getApplication();
        // k1 is also the key track() passes to resolveStreamUrl, so the played address and the
        // registered one match.
        new AppSettings(app).setYoutubeApiKey("k1");
        // A static field, so it is cleared for each test rather than carried over from a previous
        // one.
        MainActivity.downloadThread = null;
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), service.binder);
        return service;
    }

    /** A source-type-0 stand-in track; ids above 900 fail. */
    static TrackObject track(int id, String name) {
        TrackObject t = new TrackObject();
        t.setId(id);
        t.setTitle(name);
        t.setArtist("By " + name);
        t.setKey(id + "_mp3");
        // Example: track(2, "Two") gets key 2_mp3 and address <server>/media/2.mp3, while
        // track(901, ...) gets /media/fail901.mp3.
        t.setMp3Url(StandInServer.start() + "/media/" + (id > 900 ? "fail" : "") + id + ".mp3");
        // ShadowMediaPlayer needs media info for a data source before the player uses it; here
        // that is length 5000 with no preparation delay, keyed on the address resolved with k1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DimensionUtils.resolveStreamUrl(
                t.getStreamUrl(), "k1")), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        return t;
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a condition that never holds fails
            // with the named message after 20 s.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs due main-looper tasks without moving the shadow clock; the real sleep lets the
            // player's own thread progress.
            idleFor(0);
        }
    }

    static int icon(ImageView view) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Before
    public void setUp() throws Exception {
        service = launch();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 of the three tracks, so Two plays first in every test.
        DimensionUtils.playTracks(main, 1, new ArrayList<>(List.of(track(1, "One"), track(2, "Two"), track(3, "Three"))));
        waitFor("playing", this::playing);
    }

    boolean playing() { // STARTED comes before the shadow's clock
        return service.isPlaying() && shadowOf(service.mediaPlayer).isReallyPlaying();
    }

    Notification notification() {
        // The notification the service posts under id 1001, or null once it is removed.
        return shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1001);
    }

    void assertPlaying(String title, boolean playing) throws Exception {
        idleFor(0);
        waitFor(title + " playing=" + playing, () -> playing() == playing
                && icon(main.playPauseButton) == (playing ? R.drawable.ic_pause : R.drawable.ic_play));
        assertEquals(title, service.getCurrentTrack().getTitle());
        assertEquals(title + " By " + title, main.trackNameText.getText() + " " + main.playerArtistText.getText());
        // The header button must show the same icon as the sheet's main button.
        assertEquals(icon(main.playPauseButton), icon(main.playHeaderButton));
        Notification n = notification();
        // Example: assertPlaying("Two", true) expects the title Two and action 1 labelled Pause,
        // joined as "Two Pause".
        assertEquals(title + (playing ? " Pause" : " Play"), n.extras.get(Notification.EXTRA_TITLE) + " " + n.actions[1].title);
    }

    void endWait() throws Exception { // an interrupt ends a sleep timer's wait
        service.sleepThread.interrupt();
        // join waits until the timer thread has handled the interrupt, and only then is the looper
        // idled.
        service.sleepThread.join();
        idleFor(0);
    }

    static void idleFor(long ms) {
        // Advances the shadow clock by ms and runs every task due up to then; 0 only runs tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void send(String action) throws Exception {
        // Actions share one prefix; for example, send("play.next") broadcasts
        // action.playmp3.tubefree.play.next.
        main.sendBroadcast(new Intent("action.playmp3.tubefree." + action));
        idleFor(0);
    }

    @Test
    public void positionOnePlaysTheSecondOnSheetNotificationAndRecentList() throws Exception {
        // Position 1 was requested in setUp, so the second track plays.
        assertPlaying("Two", true);
        // Type 0 plays the address resolved with the stream key.
        assertEquals(DataSource.toDataSource(service.getCurrentTrack().getStreamUrl() + "?client_id=k1"),
                shadowOf(service.mediaPlayer).getDataSource());
        // The played track reaches the More page's recent list only after further work, hence the
        // wait.
        RecentTrackAdapter recent = main.moreFragment.recentMp3Adapter;
        waitFor("recent mp3", () -> recent.getTracks() != null && !recent.getTracks().isEmpty());
        assertEquals("Two", recent.getTracks().get(0).getTitle());
        // Progress follows the service's ticks; a seek applies on release.
        idleFor(2000);
        // The bar's max is the track length, 5000.
        assertEquals(LENGTH, main.seekBar.getMax());
        // The player starts on its own thread, so the tick may lag the clock by one second.
        assertTrue(main.seekBar.getProgress() >= 1000);
        // The current text is formatted from the bar's progress, and the total from 5000 ms, which
        // formatTime gives as 00:05.
        assertEquals(TimeFormatter.formatTime(main.seekBar.getProgress()) + " 00:05",
                main.currentTimeText.getText() + " " + main.totalTimeText.getText());
        main.seekBar.setProgress(3000);
        // Calling onStopTrackingTouch directly applies the 3000 set above; the text then reads
        // 00:03.
        main.onStopTrackingTouch(main.seekBar);
        waitFor("seek", () -> service.mediaPlayer.getCurrentPosition() >= 3000);
        assertEquals("00:03", main.currentTimeText.getText().toString());
    }

    @Test
    public void nextBackWrapAndTrackEndPlaysNext() throws Exception {
        // From Two, next gives Three and then wraps to One; back from One wraps to Three.
        send("play.next");
        assertPlaying("Three", true);
        send("play.next");
        assertPlaying("One", true);
        send("play.back");
        assertPlaying("Three", true);
        // 6000 ms passes the 5000 ms end, so completion moves from Three to the next track,
        // wrapping to One.
        idleFor(LENGTH + 1000);
        assertPlaying("One", true);
    }

    @Test
    public void repeatOneReplaysAndShuffleDrawsAndBothPersist() throws Exception {
        // The repeat button cycles three states: the first click stores mode 1 with the repeat-one
        // icon, the second shows ic_repeat_selected, and the third stores mode 0 with ic_repeat.
        main.repeatButton.performClick();
        assertEquals(1, new AppSettings(main).getRepeatMode());
        assertEquals(R.drawable.ic_repeat_selected_one, icon(main.repeatButton));
        MediaPlayer first = service.mediaPlayer;
        send("play.next");
        assertPlaying("Two", true);
        MediaPlayer second = service.mediaPlayer;
        idleFor(LENGTH + 1000);
        assertPlaying("Two", true);
        // Repeat-one replays on a new MediaPlayer: each start, the replay included, replaced the
        // previous instance.
        assertTrue(first != second && second != service.mediaPlayer);
        main.repeatButton.performClick();
        assertEquals(R.drawable.ic_repeat_selected, icon(main.repeatButton));
        main.repeatButton.performClick();
        assertEquals(0, new AppSettings(main).getRepeatMode());
        assertEquals(R.drawable.ic_repeat, icon(main.repeatButton));

        main.shuffleButton.performClick();
        assertTrue(new AppSettings(main).isShuffle());
        assertEquals(R.drawable.ic_shuffle_selected, icon(main.shuffleButton));
        // nextInt always returns 0, so shuffled next and back both pick index 0, One.
        service.random = new Random() { public int nextInt(int bound) { return 0; } };
        send("play.next");
        assertPlaying("One", true);
        send("play.back");
        assertPlaying("One", true);
    }

    @Test
    public void pauseResumeAndNotificationActions() throws Exception {
        main.playPauseButton.performClick();
        assertPlaying("Two", false);
        main.findViewById(R.id.layout_btn_play_header).performClick();
        assertPlaying("Two", true);

        // Action index 1 toggles play and pause, 2 moves to the next track, 0 to the previous one,
        // and 3 closes playback.
        notification().actions[1].actionIntent.send();
        assertPlaying("Two", false);
        notification().actions[1].actionIntent.send();
        assertPlaying("Two", true);
        notification().actions[2].actionIntent.send();
        assertPlaying("Three", true);
        notification().actions[0].actionIntent.send();
        assertPlaying("Two", true);
        notification().actions[3].actionIntent.send();
        // Closing finishes the activity, releases the player and removes the notification.
        waitFor("closed", main::isFinishing);
        assertNull(service.mediaPlayer);
        assertNull(notification());
    }

    @Test
    public void oneMinuteSleepTimerClosesPlaybackUnlessEnded() throws Exception {
        AppSettings settings = new AppSettings(main);
        settings.setSleepTimerMinutes(1);
        settings.setSleepTimerEnabled(true);
        send("INTENT_SLEEP_TIMER_START");
        // One minute becomes 1 × 60 × 1000 = 60000 ms.
        assertEquals(60000, service.sleepTimer.durationMs);
        send("INTENT_SLEEP_TIMER_END");
        // The timer was ended first, so the interrupt finds no running wait and playback
        // continues.
        endWait();
        assertTrue(service.isPlaying());
        send("INTENT_SLEEP_TIMER_START");
        // This time the timer is still running, so cutting its wait short closes playback as its
        // expiry would.
        endWait();
        waitFor("closed", main::isFinishing);
        assertNull(service.mediaPlayer);
        assertNull(notification());
        // Closing through the timer also clears the stored enabled flag.
        assertFalse(settings.isSleepTimerEnabled());
    }
}
