/*
 * Launches MainActivity three times. Each round uses a different banner type from {1, 2, 7}, with
 * the interstitial and back-player types equal to the round number 0 to 2. Each round checks that
 * the loading dialog closes, that the back-player broadcast sets the first-launch flag, and that a
 * screen-off broadcast during video playback pauses the player and leaves its floating layout
 * visible. After each step none of the four ad layouts may be visible. Each round destroys its
 * service and activity, and the at label names the round in failure messages.
 */
package com.pritanex.tubefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.player.MusicPlayerService;
import com.pritanex.tubefree.player.PlayerService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import unnamed.AppSettings;

/** Every ad flow ends as its code says when the ad networks have no ad to give. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyAdTypeEndsWithNoDialogAndNoAdShowing() {
        // Overlay permission is granted once, before any screen or service of the three rounds is
        // built.
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric does not create bound services by itself, so bindService for
        // MusicPlayerService is answered with the binder of a service created here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class),
                Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        int[] bannerTypes = {1, 2, 7};
        for (int type = 0; type < 3; type++) {
            String at = "type " + type;
            settings.setBannerAdType(bannerTypes[type]);
            settings.setInterstitialAdType(type);
            settings.setBackPlayerAdType(type);
            // Reset to 0 before each launch, so the check after the back-player broadcast sees
            // this round's change to 1 and not the previous round's.
            settings.setFirstLaunchFlag(0);
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = screen.get();
            // Right after setup the latest dialog must be the activity's loading dialog; idle()
            // then runs the queued work that closes it.
            assertSame(at, main.loadingDialog, ShadowDialog.getLatestDialog());
            idle();
            assertFalse(at, main.loadingDialog.isShowing());
            assertNoAdLayout(main, at);

            // Back from the full-screen player: the back-player ad, once.
            main.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_ADS_BACK_PLAYER"));
            idle();
            assertFalse(at, main.loadingDialog.isShowing());
            assertEquals(1, settings.getFirstLaunchFlag());

            // The player service's own ads: the screen turns off while a video plays.
            ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
            PlayerService player = service.get();
            ArrayList<VideoObject> videos = new ArrayList<>();
            videos.add(new VideoObject());
            videos.get(0).setVideoId("vidAds" + type);
            main.sendBroadcast(new Intent("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY")
                    .putParcelableArrayListExtra("videoLists", videos));
            idle();
            // Calls the bridge as the player page would, first ready and then state 1, so the
            // service treats the video as playing before the screen goes off.
            player.new JsBridge().onPlayerReady();
            player.new JsBridge().onPlayerStateChanged(1);
            idle();
            main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            // The screen-off handling must have sent pauseVideo as the WebView's last loaded URL.
            assertEquals("javascript:pauseVideo();", shadowOf(player.webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, player.floatingLayout.getVisibility());
            assertNoAdLayout(main, at);
            // Both are torn down, so the next round builds a fresh service and activity against
            // the same stored settings.
            service.destroy();
            screen.pause().stop().destroy();
        }
    }

    private static void assertNoAdLayout(MainActivity main, String at) {
        int[] layouts = {R.id.layout_ads_facebook, R.id.layout_ads_admob, R.id.layout_ads_facebook2,
                R.id.layout_ads_admob2};
        for (int id : layouts) {
            // GONE and INVISIBLE both pass; only VISIBLE fails.
            assertNotEquals(at, View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
