/*
 * Drives the playlist, favorite, theme, queue, update and drawer dialogs through a Robolectric
 * MainActivity the way taps would, then checks adapters, stores and sent broadcasts. Every test
 * first calls start, which builds MusicPlayerService, routes MainActivity's bindService to that
 * instance and launches the activity with an optional version extra. Dialog input goes through the
 * newest dialog only: top finds a view of a given class inside it, and answer fills it in and
 * presses the positive button. Results that land later are polled with await, which keeps running
 * the main looper until a value matches or 10 s pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.player.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogs and the drawer, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Both are replaced on every start call, so a second start in one test swaps in a new activity
     * and service.
     */
    private MainActivity main;
    private MusicPlayerService player;

    private void start(String version) {
        Application app = RuntimeEnvironment.getApplication();
        player = Robolectric.buildService(MusicPlayerService.class).create().get();
        // Registers this service's binder for MusicPlayerService, so the activity's bindService
        // connects to the same instance the tests read, such as player.getCurrentTrack() or
        // player.sleepTimer.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), player.onBind(null));
        Intent intent = new Intent(app, MainActivity.class);
        // A null version leaves the extra null; the update test shows a leading 1 brings the
        // update dialog and a leading 0 does not.
        intent.putExtra("strVersionApp", version);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup, so the activity is settled before a test taps anything.
        idle();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only when idle is called; every
        // helper that taps something calls this afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * expected must be non-null because equals is called on it; after the 10 s deadline the final
     * assertEquals reports the last value seen.
     */
    private static void await(Object expected, Supplier<Object> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!expected.equals(value.get()) && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives background threads time to finish; idle alone only runs main-thread
            // work.
            Thread.sleep(20);
        }
        assertEquals(expected, value.get());
    }

    /**
     * Depth-first, pre-order search that returns the first match, including v itself, so find(v,
     * View.class) returns v; returns null when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // The instanceof check sits in the loop condition, so a leaf view runs no iterations and a
        // ViewGroup's child count is read each pass.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Fails when the newest dialog is no longer showing, catching a dialog that closed before it
     * was answered; with View.class it returns the decor view itself, giving a root for
     * findViewById.
     */
    private static <T extends View> T top(Class<T> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return find(d.getWindow().getDecorView(), type);
    }

    /** Types text or picks a row in the dialog on top, and presses Ok/Add. */
    private static void answer(String text, int row) {
        // A null text skips typing and a negative row skips picking: answer("Road", -1) only
        // types, answer(null, 0) picks the first row, answer(null, -1) only confirms.
        if (text != null) top(EditText.class).setText(text);
        // The row is passed as both position and id, with no item view.
        if (row >= 0) top(ListView.class).performItemClick(null, row, row);
        // android.R.id.button1 is the positive button of an AlertDialog.
        top(View.class).findViewById(android.R.id.button1).performClick();
        // Runs the click's follow-up work, such as toasts, store writes or a dialog shown again,
        // before the next step looks at the top dialog.
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows until measured and laid out; a fixed 1080 by 1080 area gets
        // the rows at the top bound, and a row outside it has no holder, so the dereference
        // throws.
        int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1080, 1080);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String shown(List<MyPlayListObject> lists) {
        // Lists in adapter order, e.g. playlists Road with 0 items and Solo with 1 give "Road=0
        // Solo=1", so one string checks names, counts and order together.
        return lists.stream().map(p -> p.getName() + "=" + p.getCount()).collect(Collectors.joining(" "));
    }

    private static MyPlayListObject named(List<MyPlayListObject> lists, String name) {
        // get() throws when no playlist has that name, failing the test at that point.
        return lists.stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    private static VideoObject video(String id) {
        VideoObject v = new VideoObject();
        v.setVideoId(id);
        v.setTitle("Video " + id);
        return v;
    }

    private static TrackObject track(int id) {
        TrackObject t = new TrackObject();
        t.setId(id);
        t.setTitle("Track " + id);
        // The key is the id followed by "_mp3", e.g. 2 gives "2_mp3"; the favorite checks later
        // look tracks up by this key.
        t.setKey(id + "_mp3");
        return t;
    }

    private MoreFragment openMore(int tab) {
        // Switches to the More page first, so moreFragment has a view before the tab inside it is
        // tapped.
        main.findViewById(R.id.ll_bottom_more).performClick();
        main.moreFragment.getView().findViewById(tab).performClick();
        return main.moreFragment;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws when nothing was broadcast; otherwise the last entry is the newest intent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void videoPlaylistDialogs() throws Exception {
        start(null);
        MoreFragment more = openMore(R.id.txt_playlist);
        View plus = more.getView().findViewById(R.id.btn_add_new);
        plus.performClick();
        // A name of spaces only is refused with a toast.
        answer("   ", -1);
        assertEquals("Invalid playlist name", toast());
        answer("Road", -1); // the refusal opened the dialog again
        plus.performClick();
        // The same name a second time is refused as a duplicate.
        answer("Road", -1);
        assertEquals("Playlist Road already existed. Please try again", toast());
        // The duplicate refusal leaves a dialog up; dismissing it keeps it from sitting under the
        // next dialog that top reads.
        ShadowDialog.getLatestDialog().dismiss();
        await("Road=0", () -> shown(more.playlistAdapter.getPlaylists()));

        VideoObject a = video("a"), b = video("b");
        PlaylistDialogs.showAddVideoToPlaylistDialog(main, a);
        // Road is the only playlist at this point, so row 0 adds video a to it.
        answer(null, 0);
        PlaylistDialogs.showCreatePlaylistWithVideoDialog(main, b);
        answer("Solo", -1);
        PlaylistDialogs.createPlaylistWithVideosDialog(main, new ArrayList<>(List.of(a, b)));
        answer("Both", -1);
        // The string lists the newest playlist first; Both holds a and b, Solo holds b, Road holds
        // a.
        await("Both=2 Solo=1 Road=1", () -> shown(more.playlistAdapter.getPlaylists()));

        // A second PlaylistStore reads the same stored playlists, giving Road's id for the next
        // steps.
        PlaylistStore store = new PlaylistStore(main);
        MyPlayListObject road = named(store.getPlaylists(), "Road");
        PlaylistDialogs.renameVideoPlaylistDialog(main, road);
        answer("Trip", -1);
        // With Road's id on the video, the removal targets the playlist now named Trip, which the
        // expected Trip=0 confirms.
        a.setPlaylistId(road.getId());
        PlaylistDialogs.removeVideoFromPlaylist(main, a);
        PlaylistDialogs.confirmDeleteVideoPlaylist(main, named(store.getPlaylists(), "Solo"));
        // Confirms the delete dialog opened for Solo, so Solo drops out of the list.
        answer(null, -1);
        await("Both=2 Trip=0", () -> shown(more.playlistAdapter.getPlaylists()));

        PlaylistDialogs.addVideoToFavorites(main, a);
        // Video favorites are kept in HistoryDatabase under the video id.
        assertTrue(new HistoryDatabase(main).isVideoFavorite("a"));
        // Toggling a video that is already a favorite removes it.
        PlaylistDialogs.toggleVideoFavorite(main, a);
        assertFalse(new HistoryDatabase(main).isVideoFavorite("a"));
    }

    @Test
    public void trackPlaylistDialogs() throws Exception {
        start(null);
        MoreFragment more = openMore(R.id.txt_playlist_mp3);
        more.getView().findViewById(R.id.btn_add_new).performClick();
        // An empty name is refused like a blank one, and the dialog comes back for the next
        // answer.
        answer("", -1);
        assertEquals("Invalid playlist name", toast());
        answer("Mix", -1);
        TrackObject one = track(1), two = track(2);
        PlaylistDialogs.createPlaylistWithTrack(main, one);
        // The duplicate check applies to this dialog too; the refusal shows a dialog again, which
        // the next answer fills with Single.
        answer("Mix", -1);
        assertEquals("Playlist Mix already existed. Please try again", toast());
        answer("Single", -1);
        PlaylistDialogs.showAddTrackToPlaylistDialog(main, two);
        // Single is newest and sits in row 0, so track two joins it, giving Single=2.
        answer(null, 0);
        // Track one appears twice in the list, and the expected Pair=3 shows the duplicate is
        // kept.
        PlaylistDialogs.createPlaylistWithTracksDialog(main, new ArrayList<>(List.of(one, two, one)));
        answer("Pair", -1);
        await("Pair=3 Single=2 Mix=0", () -> shown(more.playlistMp3Adapter.getPlaylists()));

        TrackPlaylistDao dao = new TrackPlaylistDao(main);
        MyPlayListObject single = named(dao.getPlaylists(), "Single");
        PlaylistDialogs.renameTrackPlaylistDialog(main, single);
        answer("Mine", -1);
        // The track carries Single's id, so the removal targets the playlist now named Mine,
        // leaving Mine=1.
        two.setPlaylistId(single.getId());
        PlaylistDialogs.removeTrackFromPlaylist(main, two);
        PlaylistDialogs.confirmDeleteTrackPlaylist(main, named(dao.getPlaylists(), "Mix"));
        answer(null, -1);
        await("Pair=3 Mine=1", () -> shown(more.playlistMp3Adapter.getPlaylists()));

        TrackManager tracks = new TrackManager(main);
        PlaylistDialogs.addTrackToFavorites(main, two);
        // Track favorites are keyed by getKey, here "2_mp3".
        assertTrue(tracks.isFavorite(two.getKey()));
        PlaylistDialogs.toggleTrackFavorite(main, two);
        assertFalse(tracks.isFavorite(two.getKey()));
    }

    @Test
    public void themeRepaintsMainScreenAndMoreTab() throws Exception {
        start(null);
        MoreFragment more = openMore(R.id.txt_playlist);
        RecyclerView themes = main.findViewById(R.id.recycler_view_theme);
        // Lays out the theme list and taps its fourth row; the chosen theme is the entry at the
        // same index in DimensionUtils.getThemes().
        row(themes, 3).performClick();
        idle();
        ThemeColors chosen = DimensionUtils.getThemes().get(3);
        // The toolbar background must be a ColorDrawable here, or the cast throws.
        assertEquals(chosen.getPrimaryColor(), ((ColorDrawable) main.toolbar.getBackground()).getColor());
        assertEquals(chosen.getDarkColor(), main.getWindow().getStatusBarColor());
        assertEquals(chosen.getPrimaryColor(), main.moreText.getCurrentTextColor());
        assertEquals(chosen.getPrimaryColor(), more.playlistTab.getCurrentTextColor());
    }

    @Test
    public void queueDialogPlaysTheTappedItem() throws Exception {
        start(null);
        // Starts playback of a three-track queue at position 0.
        DimensionUtils.playTracks(main, 0, new ArrayList<>(List.of(track(1), track(2), track(3))));
        idle();
        main.findViewById(R.id.btn_playlist_player).performClick();
        idle();
        ListView list = top(ListView.class);
        // Position 2 holds track(3), so its title "Track 3" must become the player's current
        // track.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("Track 3", player.getCurrentTrack().getTitle());

        // Announces video b as the one playing, then starts a two-video queue at index 1; the
        // queue dialog then lists the videos.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING").putExtra("videoObject", video("b")));
        DimensionUtils.playVideos(main, new ArrayList<>(List.of(video("a"), video("b"))), 1);
        idle();
        main.findViewById(R.id.btn_playlist_player).performClick();
        idle();
        list = top(ListView.class);
        // The dialog's items are plain title strings.
        assertEquals("Video a", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // A video row tap is checked through the broadcast it sends, carrying the tapped position
        // in "videoPosition".
        assertEquals("action.playmp3.tubefree.ACTION_PLAY_THIS_POSITION", lastBroadcast().getAction());
        // The default -1 tells a missing extra apart from position 0.
        assertEquals(0, lastBroadcast().getIntExtra("videoPosition", -1));
    }

    @Test
    public void updateDialogShowsForAForcedVersionOnly() throws Exception {
        start("0;x");
        // The sleep and idle let any delayed or background check run, so the null result below is
        // not only the check running late.
        Thread.sleep(300);
        idle();
        // main is a field, so the lambda reads the current activity each call and follows the one
        // that the second start builds.
        Supplier<Object> shown = () -> main.getSupportFragmentManager().findFragmentByTag("dialogupdates");
        assertEquals(null, shown.get());

        start("1;Please update");
        // The text after the semicolon becomes the dialog's message.
        await(true, () -> shown.get() != null);
        DialogFragment update = (DialogFragment) shown.get();
        // Not cancelable, so back or a tap outside cannot dismiss it.
        assertFalse(update.isCancelable());
        assertEquals("Please update", ((TextView) update.getDialog().findViewById(android.R.id.message)).getText());
    }

    @Test
    public void drawerSettingsAndAbout() throws Exception {
        start(null);
        // Settings row 1 opens the dialog holding the sleep timer switch and the player size
        // choices.
        row(main.findViewById(R.id.recycler_view_setting), 1).performClick();
        idle();
        View root = top(View.class);
        top(Switch.class).setChecked(true);
        ((android.widget.RadioGroup) root.findViewById(R.id.radio_player_size)).check(4);
        root.findViewById(android.R.id.button1).performClick();
        idle();
        AppSettings settings = new AppSettings(main);
        assertEquals(3, settings.getFloatingSize());
        assertTrue(settings.isSleepTimerEnabled());
        // Saving both stores the flag and broadcasts the sleep timer start, which the bound player
        // answers by creating its sleepTimer.
        assertEquals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START", lastBroadcast().getAction());
        assertTrue("no sleep timer", player.sleepTimer != null);

        row(main.findViewById(R.id.recycler_view_about), 2).performClick();
        // The started intent wraps the mail intent in Intent.EXTRA_INTENT, as a chooser intent
        // does.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }
}
