/*
 * Runs the launch path end to end on a fixed 360 by 640 dp xhdpi screen with native drawing.
 * StandInServer is started, the launcher activity is resolved from the manifest and built, and the
 * test polls until Start shows, clicks it and checks that it asks for MainActivity and finishes.
 * MainActivity is then built from that intent with the music service bound, and its pager, tab
 * labels and initial state are checked. Both screens are saved as PNGs, and a More row opens
 * History, which the back key must remove.
 */
package com.pritanex.tubefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritanex.tubefree.player.MusicPlayerService;
import com.pritanex.tubefree.widget.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start of the app as Android runs it: the manifest's launcher activity (the splash) loads the
 * remote config from the local stand-in server, shows Start, and a tap on Start opens MainActivity
 * with its three tabs. Also the README's start command: it prints what the main screen shows and
 * saves target/splash.png and target/main.png. The back key then pops a detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherThenStartOpensMainWithThreeTabs() throws Exception {
        StandInServer.start();

        // Resolve the launcher activity from the manifest, as the home screen does.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity picks the activity declared with MAIN and LAUNCHER for this package, so
        // the test follows the manifest instead of naming a class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", info);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume with the same launch intent the home screen would
        // send.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Start shows once the config load has finished.
        View start = splash.findViewById(R.id.btn_start_app);
        // Polls for up to 30 s of real time, sleeping 20 ms between main-looper idles, so work
        // finishing on other threads can post its result before the check.
        long deadline = System.currentTimeMillis() + 30000;
        while (start.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Start did not show", View.VISIBLE, start.getVisibility());
        saveScreen(splash, "splash.png");

        start.performClick();
        // Robolectric records the started intent rather than launching it; that intent is used to
        // build MainActivity below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("Start opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Android creates the bound music service and hands its binder to MainActivity.
        MusicPlayerService music = Robolectric.buildService(MusicPlayerService.class).create().get();
        // The service exists before MainActivity is built, so its binder is ready when the
        // activity binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(splash, MusicPlayerService.class), music.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs posted work before the tabs are checked.
        shadowOf(Looper.getMainLooper()).idle();

        PagerAdapter pages = main.viewPager.getAdapter();
        assertEquals(3, pages.getCount());
        // Each page title must equal the text of the bottom tab at the same index; for example,
        // page 0 and txt_bottom_podcast both read Trending.
        String[] labels = {"Trending", "Search", "More"};
        int[] tabs = {R.id.txt_bottom_podcast, R.id.txt_bottom_search, R.id.txt_bottom_more};
        System.out.println("Toolbar title: " + main.toolbar.getTitle());
        for (int i = 0; i < 3; i++) {
            TextView tab = main.findViewById(tabs[i]);
            assertEquals(labels[i], pages.getPageTitle(i).toString());
            assertEquals(labels[i], tab.getText().toString());
            assertTrue(tab.isShown());
            System.out.println("Tab " + (i + 1) + ": " + tab.getText());
        }
        assertEquals(0, main.viewPager.getCurrentItem());
        // podcastText must be selected while page 0 is current.
        assertTrue(main.podcastText.isSelected());
        // Nothing plays yet, so the player sheet stays hidden.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, main.slidingLayout.getPanelState());
        saveScreen(main, "main.png");

        // The back key pops a detail screen: More > History, then back.
        main.findViewById(R.id.ll_bottom_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.moreFragment.getView().findViewById(R.id.recycler_view_2);
        // Row 0 of the More list is the row that opens History.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.historyFragment.isAdded());
        // Back is expected to pop History; isAdded turns false once the fragment is removed.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("back did not pop History", main.historyFragment.isAdded());
    }

    private static void saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view; the configured qualifiers give 360 by 640 dp at 2 px per dp,
        // that is 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must already exist, or
        // FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
