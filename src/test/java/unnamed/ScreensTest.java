/*
 * Exercises the main screen as a user would: bottom tabs and page changes, the search bar with
 * suggestions and results, the More rows that open History, Favorite, Download and playlist
 * screens, and History editing by drag and swipe. Before each test, start brings up StandInServer,
 * routes MainActivity's bindService to a new MusicPlayerService and builds the activity. Data is
 * written through the app's own stores (HistoryDatabase, TrackManager, PlaylistStore,
 * TrackPlaylistDao) before opening the screen that reads it. Results that arrive later are polled
 * while the main looper runs, and playback taps are checked through the broadcast intents they
 * send.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.player.MusicPlayerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen's tabs, search, More rows, playlists and history, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A fresh activity is built before every test.
     */
    private MainActivity main;

    @Before
    public void start() {
        StandInServer.start();
        // The system hands MainActivity's bindService the running player service's binder.
        MusicPlayerService player = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class), player.onBind(null));
        // Built without a version extra, then settled by idle.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper until done holds, for at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // what names the condition in the failure message.
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    /** Lays the list out and taps the row at position. */
    private static View row(RecyclerView list, int position) {
        // A 1080 by 1920 area binds more rows than a square one; rows outside it still get no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position instead of throwing on a missing holder.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Searches newest first for the given action, so later broadcasts of other kinds do not hide
     * it; returns null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private static VideoObject video(String id, String title, int history) {
        VideoObject v = new VideoObject();
        v.setVideoId(id);
        v.setTitle(title);
        // The history index sets list order; indices 30, 20 and 10 list A, B, C in that order.
        v.setHistoryIndex(history);
        return v;
    }

    private static TrackObject track(int id, String title) {
        TrackObject t = new TrackObject();
        t.setId(id);
        t.setTitle(title);
        t.setKey(id + "_mp3");
        return t;
    }

    private static List<String> titles(ArrayList<VideoObject> videos) {
        List<String> out = new ArrayList<>();
        for (VideoObject v : videos) out.add(v.getTitle());
        return out;
    }

    @Test
    public void tabsSwitchPagesAndTheSearchBarShowsOnSearchOnly() throws Exception {
        // The first page lists the played tracks and follows the history.
        TrackObject played = track(7, "Played Track");
        // A history index marks the track as played, so the first page lists it.
        played.setHistoryIndex(1);
        new TrackManager(main).insertTrack(played);
        // The refresh broadcast makes the first page reload from the stored history.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_HISTORY"));
        await("trending", () -> main.trendingFragment.adapter.getItemCount() == 1);

        main.findViewById(R.id.ll_bottom_more).performClick();
        // More is page 2, search page 1 and the first tab page 0; the search bar shows only on
        // page 1.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(View.GONE, main.floatingSearchView.getVisibility());
        assertTrue(main.findViewById(R.id.txt_bottom_more).isSelected());

        main.findViewById(R.id.ll_bottom_search).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, main.floatingSearchView.getVisibility());

        // Paging back selects the first tab, as a swipe does.
        main.viewPager.setCurrentItem(0);
        // Runs the page change callback that updates the tab selection and search bar.
        idle();
        assertTrue(main.findViewById(R.id.txt_bottom_podcast).isSelected());
        assertFalse(main.findViewById(R.id.txt_bottom_search).isSelected());
        assertEquals(View.GONE, main.floatingSearchView.getVisibility());
    }

    @Test
    public void searchSuggestsSubmitsPlaysAndRefusesAnEmptyKeyword() throws Exception {
        main.findViewById(R.id.ll_bottom_search).performClick();

        // An empty submit only toasts.
        main.searchBarText.requestFocus();
        // An empty keyword only toasts and starts no search.
        main.searchBarText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter a keyword to search!", ShadowToast.getTextOfLatestToast());

        main.searchBarText.setText("ni");
        // Suggestions arrive later; each must contain the typed text, ignoring case.
        await("suggestions", () -> main.suggestionAdapter.getItemCount() > 0);
        for (SearchSuggestion s : main.suggestionAdapter.getSuggestions()) {
            assertTrue(s.getText(), s.getText().toLowerCase().contains("ni"));
        }

        main.searchBarText.setText("night");
        main.searchBarText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TrackAdapter results = main.searchFragment.adapter;
        await("results", () -> results.getItemCount() > 0);
        // Submitting clears the suggestions.
        assertEquals(0, main.suggestionAdapter.getItemCount());
        for (TrackObject t : results.getTracks()) {
            assertTrue(t.getTitle(), t.getTitle().toLowerCase().contains("night"));
        }

        // Tapping row 1 broadcasts its position and the whole result list.
        row(main.searchFragment.recyclerView, 1).performClick();
        Intent play = lastBroadcast("action.playmp3.tubefree.item.INTENT_ITEM_TRACK_CLICKED_PLAY");
        assertNotNull("no playback", play);
        assertEquals(1, play.getIntExtra("KEY_POSITION", -1));
        ArrayList<TrackObject> list = play.getParcelableArrayListExtra("KEY_LIST_TRACKS");
        // The list carries every result, not just the tapped track.
        assertEquals(results.getItemCount(), list.size());
    }

    @Test
    public void moreRowsAndPlaylistsOpenWhatIsStoredAndBackReturns() throws Exception {
        HistoryDatabase history = new HistoryDatabase(main);
        history.insertVideo(video("v1", "Watched Video", 1));
        TrackObject fav = track(11, "Loved Track");
        PlaylistDialogs.addTrackToFavorites(main, fav);
        TrackObject saved = track(12, "Saved Track");
        // With status 3 this track is expected on the Download screen.
        saved.setStatus(3);
        new TrackManager(main).insertTrack(saved);
        MyPlayListObject videoList = new MyPlayListObject(41, "Clips", "", 0);
        new PlaylistStore(main).insertPlaylist(videoList);
        // Adds the video straight into the stored playlist, with no dialog.
        PlaylistDialogs.addVideoToPlaylist(main, video("v2", "Listed Video", 0), videoList);
        MyPlayListObject mp3List = new MyPlayListObject(42, "Songs", "", 0);
        new TrackPlaylistDao(main).insertPlaylist(mp3List);
        PlaylistDialogs.insertTrackIntoPlaylist(main, track(13, "Listed Track"), mp3List);

        main.findViewById(R.id.ll_bottom_more).performClick();
        MoreFragment more = main.moreFragment;
        // Waits for the single video playlist to load before any playlist tab is tapped.
        await("playlists", () -> more.playlistAdapter.getItemCount() == 1);

        // History, Favorite and Download rows, then the video and the mp3 playlist.
        String[] expected = {"Watched Video", "Loved Track", "Saved Track", "Listed Video", "Listed Track"};
        // The first three steps tap rows 0 to 2 of the More list for History, Favorite and
        // Download; the last two switch to the video or mp3 tab and tap its first playlist.
        for (int i = 0; i < expected.length; i++) {
            if (i < 3) {
                row((RecyclerView) more.getView().findViewById(R.id.recycler_view_2), i).performClick();
            } else {
                more.getView().findViewById(i == 3 ? R.id.txt_playlist : R.id.txt_playlist_mp3).performClick();
                row(more.playlistRecycler, 0).performClick();
            }
            idle();
            // Read after the tap, so the fields hold the screens just opened, in the same order as
            // expected.
            Fragment[] screens = {main.historyFragment, main.favoriteFragment, main.downloadFragment,
                    main.playlistVideoFragment, main.playlistTrackFragment};
            Fragment screen = screens[i];
            assertNotNull(expected[i], screen);
            RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
            // Each screen loads later, and each store holds exactly one item for it.
            await(expected[i], () -> list.getAdapter().getItemCount() == 1);
            View shown = row(list, 0);
            assertEquals(expected[i], ((TextView) shown.findViewById(R.id.txt_name)).getText().toString());
            // The drawer stays locked closed while one of these screens is open.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(Gravity.START));

            if (i == 3) {
                // Only the video playlist row is tapped to check its play broadcast.
                shown.performClick();
                assertNotNull(lastBroadcast("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY"));
            }

            // Back must remove the screen, empty the back stack and unlock the drawer every time,
            // so screens never pile up across steps.
            main.onBackPressed();
            idle();
            assertFalse(expected[i], screen.isAdded());
            assertEquals("a screen is left over", 0, main.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(Gravity.START));
        }
    }

    @Test
    public void historySwipeRemovesAndDragOrderSurvivesAReload() throws Exception {
        HistoryDatabase history = new HistoryDatabase(main);
        // History indices 30, 20 and 10 give the starting order A, B, C.
        history.insertVideo(video("a", "A", 30));
        history.insertVideo(video("b", "B", 20));
        history.insertVideo(video("c", "C", 10));

        HistoryFragment screen = openHistory();
        RecyclerView list = screen.recyclerView;
        // The drag and swipe callbacks are called directly, since Robolectric does not replay
        // touch gestures.
        ItemTouchHelper.Callback touch = touchCallback(list);
        // Drag C one row up, then swipe A out.
        row(list, 0);
        // Moves C from position 2 to 1, giving A, C, B right away in the adapter.
        touch.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        assertEquals(List.of("A", "C", "B"), titles(screen.adapter.getVideos()));
        // A LEFT swipe on position 0 removes A.
        touch.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(List.of("C", "B"), titles(screen.adapter.getVideos()));

        // Leaving and opening History again reads the stored order.
        main.onBackPressed();
        // Lets the back press finish removing the screen before History is opened again.
        idle();
        HistoryFragment again = openHistory();
        // A new screen shows C, B, so the move and removal were written to HistoryDatabase, not
        // only to the adapter.
        assertEquals(List.of("C", "B"), titles(again.adapter.getVideos()));

        // A reused row that showed a thumbnail, bound to a video without one, drops that image.
        row(again.recyclerView, 0);
        VideoAdapter.VideoViewHolder reused = (VideoAdapter.VideoViewHolder) again.recyclerView.findViewHolderForAdapterPosition(0);
        // Gives the row's thumbnail a drawable, as an earlier bind might have left.
        reused.thumbnail.setImageResource(R.drawable.ic_launcher);
        // Binds position 1, video B, which has no thumbnail set, into the same holder.
        again.adapter.onBindViewHolder(reused, 1);
        assertNull(reused.thumbnail.getDrawable());
    }

    private HistoryFragment openHistory() throws Exception {
        // This broadcast makes MainActivity open the History screen.
        main.sendBroadcast(new Intent("INTENT_SHOW_HISTORY_FRAGMENT"));
        idle();
        HistoryFragment screen = main.historyFragment;
        // Done when the adapter holds a list, possibly empty, and the progress bar is hidden.
        await("history", () -> screen.adapter.getVideos() != null && screen.progressBar.getVisibility() == View.GONE);
        return screen;
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // An attached ItemTouchHelper adds itself as an item decoration, which is how it is found
        // here.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is kept in the private field mCallback, so reflection reads it.
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        // Reached only when no ItemTouchHelper is attached to the list.
        throw new AssertionError("the history list has no ItemTouchHelper");
    }
}
