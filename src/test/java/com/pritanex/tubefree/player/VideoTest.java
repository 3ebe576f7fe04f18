/*
 * Exercises the floating web-view video player in PlayerService alongside MainActivity's sheet.
 * Setup binds MusicPlayerService, creates ServiceFloating and PlayerService, and broadcasts a
 * click on the first of two videos. The tests act as the page by calling the JsBridge the player
 * registered under "PlayerJavaInterface". They read the player's replies from the shadow web
 * view's last loaded javascript URL. Touches are synthetic MotionEvents passed straight to
 * player.onTouch, and idle() drains the main looper so that broadcasts and posted work land before
 * each assert.
 */
package com.pritanex.tubefree.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.HistoryDatabase;

/** The floating video player as a user meets it, with the main screen open beside it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The activity and the two services are rebuilt before every test, so no state carries over
     * between tests.
     */
    private MainActivity main;
    private PlayerService player;
    private ServiceFloating floating;

    @Before
    public void openMainScreenAndServices() {
        // Grants the overlay permission that a floating window needs.
        ShadowSettings.setCanDrawOverlays(true);
        // Makes any bind to MusicPlayerService receive the binder of a separately created
        // instance. Without it, MainActivity's bind would never connect under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class),
                Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        floating = Robolectric.buildService(ServiceFloating.class).create().get();
        player = Robolectric.buildService(PlayerService.class).create().get();
        // Lets the startup work of the activity and services finish before the video click
        // arrives.
        idle();
        ArrayList<VideoObject> videos = new ArrayList<>();
        videos.add(video("vidOne1", "First"));
        videos.add(video("vidTwo2", "Second"));
        // The list and the start position travel as the extras videoLists and videoPosition.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY")
                .putParcelableArrayListExtra("videoLists", videos).putExtra("videoPosition", 0));
        idle();
    }

    @Test
    public void playsTwoVideosFromThePageCallbacksAndUpdatesTheSheet() {
        assertEquals(View.VISIBLE, player.floatingLayout.getVisibility());
        // The page is loaded as data and must contain the loadVideo function the bridge calls
        // below.
        assertTrue(shadowOf(player.webView).getLastLoadDataWithBaseURL().data.contains("function loadVideo("));

        // Once the page reports ready, the player asks it to load the first id and drops the black
        // cover view.
        page().onPlayerReady();
        idle();
        assertEquals("javascript:loadVideo(\"vidOne1\");", lastJs());
        assertEquals(View.GONE, player.blackView.getVisibility());
        assertEquals("First", main.trackNameText.getText().toString());
        assertEquals("Channel First", main.artistText.getText().toString());

        // State 1 switches both play buttons to the pause icon, so the player treats it as
        // playing.
        page().onPlayerStateChanged(1);
        // Times are in seconds. 30 shows as 00:30, 200 as 03:20 (3 × 60 + 20), and the seek bar
        // takes milliseconds, 30 × 1000 = 30000.
        page().onCurrentTimeChanged(30, 200);
        idle();
        assertIcon(R.drawable.ic_pause, player.playPauseButton);
        assertIcon(R.drawable.ic_pause, main.playPauseButton);
        assertEquals("00:30", player.currentTimeText.getText().toString());
        assertEquals("03:20", main.totalTimeText.getText().toString());
        assertEquals(30000, main.seekBar.getProgress());

        // The sheet's next button reaches the player; the page is told to load the second id.
        main.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("javascript:loadVideo(\"vidTwo2\");", lastJs());
        assertEquals("Second", main.trackNameText.getText().toString());
        // Both videos are in history, with the one just opened first.
        ArrayList<VideoObject> history = new HistoryDatabase(main).getHistoryVideos();
        assertEquals(2, history.size());
        assertEquals("vidTwo2", history.get(0).getVideoId());
    }

    @Test
    public void qualityLockFullScreenAndTheHomeKey() {
        page().onPlayerReady();
        idle();
        // Each click toggles the quality. The second argument to setQuality is true for HD and
        // false for SD.
        player.qualityButton.performClick();
        assertEquals("HD", player.qualityButton.getText().toString());
        assertTrue(lastJs(), lastJs().matches("javascript:setQuality\\(\"\\d+\", true\\);"));
        player.qualityButton.performClick();
        assertEquals("SD", player.qualityButton.getText().toString());
        assertTrue(lastJs().endsWith(", false);"));

        // A tap on the small player asks the screen for full screen; the screen turns.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A down and an up at the same spot with no wait count as a tap.
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle();
        assertTrue(player.expanded);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The qualifier switches the resources to landscape. The player is then handed a copy of
        // that configuration, as the system would do after the turn.
        RuntimeEnvironment.setQualifiers("+land");
        player.onConfigurationChanged(new Configuration(player.getResources().getConfiguration()));
        idle();
        // Full screen is stored as player mode 1 and shows the top bar.
        assertEquals(1, new AppSettings(player).getPlayerMode());
        assertEquals(View.VISIBLE, player.topLayout.getVisibility());

        player.lockButton.performClick();
        assertIcon(R.drawable.ic_lock_on_active, player.lockButton);
        // With the lock on, the full-screen button only shows a toast and the player stays
        // expanded.
        player.fullButton.performClick();
        idle();
        assertEquals("In lock screen mode", ShadowToast.getTextOfLatestToast());
        assertTrue(player.expanded);
        player.lockButton.performClick();
        assertIcon(R.drawable.ic_lock_off_normal, player.lockButton);

        // The home key arrives as a close-system-dialogs broadcast with reason "homekey". It
        // collapses the player to mode 0 and to its small drag width.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(player.expanded);
        assertEquals(0, new AppSettings(player).getPlayerMode());
        assertEquals(View.GONE, player.topLayout.getVisibility());
        assertEquals(player.dragWidth, player.rootLayout.getLayoutParams().width);
    }

    @Test
    public void dragOntoTheBottomTargetClosesThePlayer() throws InterruptedException {
        page().onPlayerReady();
        idle();
        // Pressing on the small player brings up the dismiss target of the floating service.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        idle();
        assertEquals(View.VISIBLE, floating.dismissView.getVisibility());
        int normal = ((ColorDrawable) floating.bottomBar.getBackground()).getColor();
        // y = 5000 lies far below any screen, so the move lands on the bottom target, which marks
        // atBottom and recolours the bar.
        touch(MotionEvent.ACTION_MOVE, 50, 5000);
        idle();
        assertTrue(player.atBottom);
        assertTrue(normal != ((ColorDrawable) floating.bottomBar.getBackground()).getColor());

        Thread.sleep(PlayerService.tapThreshold + 50); // a drag, not a tap
        // Released over the target, the player hides both views and tells the page to stop.
        touch(MotionEvent.ACTION_UP, 50, 5000);
        idle();
        assertEquals(View.GONE, floating.dismissView.getVisibility());
        assertEquals(View.GONE, player.floatingLayout.getVisibility());
        assertFalse(player.expanded);
        assertEquals("javascript:stopVideo();", lastJs());
    }

    @Test
    public void aBindKeepsTheOneWindowAndTheCloseActionClosesPlayerAndScreen() {
        View window = player.floatingLayout;
        // A later bind must reuse the window created at onCreate, not add a second one.
        player.onBind(new Intent(main, PlayerService.class));
        assertSame(window, player.floatingLayout);

        // The notification's close action ends both the screen and the player service.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE"));
        idle();
        assertTrue(main.isFinishing());
        assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }

    private static VideoObject video(String id, String title) {
        VideoObject video = new VideoObject();
        video.setVideoId(id);
        video.setTitle(title);
        video.setChannelTitle("Channel " + title);
        return video;
    }

    private PlayerService.JsBridge page() {
        // The cast holds because the player registers a JsBridge under that name.
        return (PlayerService.JsBridge) shadowOf(player.webView).getJavascriptInterface("PlayerJavaInterface");
    }

    /**
     * Every command the player sends to the page goes through a javascript: URL, so the last
     * loaded URL is the latest command.
     */
    private String lastJs() {
        return shadowOf(player.webView).getLastLoadedUrl();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. With ACTION_UP this lets a tap be told from a
        // drag by elapsed time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        player.onTouch(player.touchView, event);
        // Events from obtain come from a pool and are returned to it once onTouch is done with
        // them.
        event.recycle();
    }

    private static void assertIcon(int drawable, ImageView view) {
        // Compares the resource id the drawable was created from, which is what the shadow
        // records.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
