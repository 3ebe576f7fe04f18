/*
 * Checks the app's local storage: tracks through TrackManager, videos through HistoryDatabase, mp3
 * and video playlists through TrackPlaylistDao, PlaylistStore and their entry DAOs, and the theme
 * through AppSettings. The first tests reach the stores through their callers
 * (MusicPlayerService.playTrack, PlaylistDialogs, HomeActivity), answering dialogs via
 * answerLatestDialog. The results are read back through new store objects on the application
 * context, so what is checked is what was persisted. The later tests pin the query rules:
 * duplicate keys ignored, status filters and their order, the twenty-row recent history, and
 * playlist joins on the key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.player.MusicPlayerService;
import com.pritanex.tubefree.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Storing tracks, videos and playlists through the app's own classes (the player service,
 * PlaylistDialogs, the splash), then the store rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * The tests assume every store starts empty, for example the single playlist expected after
     * one creation.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static TrackObject track(int id, String title) {
        TrackObject track = new TrackObject();
        track.setId(id);
        track.setTitle(title);
        track.setMp3Url("http://127.0.0.1:1/media/" + id + ".mp3");
        // The key id_mp3 is what favourites, playlist entries and duplicate checks match on, not
        // the numeric id.
        track.setKey(id + "_mp3");
        track.setType(1);
        return track;
    }

    private static List<String> titles(List<TrackObject> tracks) {
        List<String> titles = new ArrayList<>();
        for (TrackObject track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    private static EditText findEditText(View view) {
        // Depth-first over the view tree. It returns the first EditText found, or null when there
        // is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the name into the latest dialog and presses its positive button. */
    private static void answerLatestDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null skips typing, for confirm dialogs that have no text field.
        if (name != null) {
            findEditText(dialog.getWindow().getDecorView()).setText(name);
        }
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the caller reads the stores.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppCompatActivity activity() {
        // A plain AppCompatActivity is all PlaylistDialogs needs to host its dialogs.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void playedThenFavouredTracksReadBackInRecentAndFavourites() {
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).get();
        service.setPlaylist(new ArrayList<>(Arrays.asList(track(101, "A"), track(102, "B"))));
        // Plays A, B, then A again. The repeat must not add a second row, and it moves A ahead of
        // B in recent history.
        service.playTrack(0);
        service.playTrack(1);
        service.playTrack(0);

        AppCompatActivity activity = activity();
        // Favourites are added B then A and read back A, B, so the newest comes first.
        PlaylistDialogs.addTrackToFavorites(activity, track(102, "B"));
        PlaylistDialogs.addTrackToFavorites(activity, track(101, "A"));

        TrackManager manager = new TrackManager(context);
        assertEquals(Arrays.asList("A", "B"), titles(manager.getRecentHistory()));
        assertEquals(Arrays.asList("A", "B"), titles(manager.getFavoriteTracks()));
        assertTrue(manager.isFavorite("102_mp3"));
    }

    @Test
    public void videoPlaylistCreatedWithVideoListsItAndDeleteRemovesEntries() {
        AppCompatActivity activity = activity();
        VideoObject video = new VideoObject();
        video.setVideoId("v1");
        video.setTitle("Video one");
        PlaylistDialogs.showCreatePlaylistWithVideoDialog(activity, video);
        // Creating a playlist from a video stores it as a video playlist already holding that
        // video, count 1, and leaves the mp3 playlists untouched.
        answerLatestDialog("Clips");

        List<MyPlayListObject> playlists = new PlaylistStore(context).getPlaylists();
        assertEquals(1, playlists.size());
        MyPlayListObject playlist = playlists.get(0);
        assertEquals("Clips", playlist.getName());
        assertEquals(1, playlist.getCount());
        assertTrue(new TrackPlaylistDao(context).getPlaylists().isEmpty());
        ArrayList<VideoObject> videos = new HistoryDatabase(context).getVideosByPlaylist(playlist.getId());
        assertEquals("v1", videos.get(0).getVideoId());

        // Deleting removes both the playlist and its video entry.
        PlaylistDialogs.confirmDeleteVideoPlaylist(activity, playlist);
        answerLatestDialog(null);
        assertTrue(new PlaylistStore(context).getPlaylists().isEmpty());
        assertFalse(new VideoPlaylistEntryDao(context).isVideoInPlaylist(playlist.getId(), "v1"));
    }

    @Test
    public void mp3PlaylistCreatedWithTrackListsItAndDeleteRemovesEntries() {
        AppCompatActivity activity = activity();
        // The mp3 counterpart. The playlist goes to TrackPlaylistDao only, and its entry links
        // track key 103_mp3.
        PlaylistDialogs.showCreatePlaylistWithTrackDialog(activity, track(103, "C"));
        answerLatestDialog("Songs");

        List<MyPlayListObject> playlists = new TrackPlaylistDao(context).getPlaylists();
        assertEquals(1, playlists.size());
        MyPlayListObject playlist = playlists.get(0);
        assertEquals("Songs", playlist.getName());
        assertTrue(new PlaylistStore(context).getPlaylists().isEmpty());
        TrackManager manager = new TrackManager(context);
        assertEquals(Arrays.asList("C"), titles(manager.getPlaylistTracks(playlist.getId())));

        PlaylistDialogs.confirmDeleteTrackPlaylist(activity, playlist);
        answerLatestDialog(null);
        assertTrue(new TrackPlaylistDao(context).getPlaylists().isEmpty());
        assertTrue(manager.getPlaylistTracks(playlist.getId()).isEmpty());
        assertFalse(new TrackPlaylistEntryDao(context).isTrackInPlaylist(playlist.getId(), "103_mp3"));
    }

    @Test
    public void splashSavesDefaultThemeAndShowsTheOneTheDrawerStored() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first launch stores the default theme, shows its colour and creates the DataOLDB.db
        // database.
        assertEquals(ColorDefaults.getDefaultTheme().getColor(), background(home));
        assertTrue(context.getDatabasePath("DataOLDB.db").exists());

        // The drawer's theme tap stores through setTheme; the splash reads getThemeColors.
        ThemeColors chosen = DimensionUtils.getThemes().get(2);
        new AppSettings(context).setTheme(chosen);
        // A new HomeActivity must read the stored theme, not the default.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(chosen.getColor(), background(home));
        assertEquals(chosen.getAccentColor(), new AppSettings(context).getCurrentTheme().getAccentColor());
    }

    private static int background(HomeActivity home) {
        return ((ColorDrawable) home.findViewById(R.id.view_main).getBackground()).getColor();
    }

    @Test
    public void insertIgnoresAnExistingKey() {
        TrackManager manager = new TrackManager(context);
        TrackObject first = track(1, "first");
        first.setHistory(5);
        manager.insertTrack(first);
        TrackObject again = track(1, "again");
        again.setFavorite(9);
        // Same key, 1_mp3, so the second insert is ignored. The title stays "first" and the
        // favourite value 9 is never stored.
        manager.insertTrack(again);
        List<TrackObject> rows = manager.getHistory();
        assertEquals(Arrays.asList("first"), titles(rows));
        assertEquals(0, rows.get(0).getFavorite());
        assertFalse(manager.isFavorite("1_mp3"));

        HistoryDatabase videos = new HistoryDatabase(context);
        VideoObject video = new VideoObject();
        video.setVideoId("v");
        video.setHistoryIndex(3);
        videos.insert(video);
        video.setHistoryIndex(0);
        // A repeated video id returns -1 and keeps the first history index, 3.
        assertEquals(-1, videos.insert(video));
        assertEquals(3, videos.getHistoryVideos().get(0).getHistoryIndex());
    }

    @Test
    public void statusFiltersKeepTheirStatusesAndOrder() {
        TrackManager manager = new TrackManager(context);
        // Inserts statuses 0 to 5, one track each, with ids equal to the status.
        for (int status = 0; status <= 5; status++) {
            TrackObject track = track(status, "s" + status);
            track.setStatus(status);
            manager.insertTrack(track);
        }
        // Only statuses 1 to 4 count, in descending order. The queue holds 1 and 2 only, and its
        // first waiting row is s1.
        assertEquals(Arrays.asList("s4", "s3", "s2", "s1"), titles(manager.getTracksWithStatus()));
        assertEquals(Arrays.asList("s2", "s1"), titles(manager.getQueuedTracks()));
        assertEquals("s1", manager.getFirstTrackWithStatusOne().getTitle());

        TrackObject done = track(1, "s1");
        done.setStatus(3);
        done.setFilePath("/x/MusicMp3/1.mp3");
        // Moving track 1 to status 3 with a path drops it from the queue, and the stored path can
        // be read back by id.
        manager.updateStatusAndPath(done);
        assertEquals(Arrays.asList("s2"), titles(manager.getQueuedTracks()));
        assertEquals("/x/MusicMp3/1.mp3", manager.getTrackById("1").getFilePath());
    }

    @Test
    public void recentHistoryIsTheLatestTwenty() {
        TrackManager manager = new TrackManager(context);
        // History values 0 to 25. Recent keeps the top 20, t25 down to t6 (25 − 19 = 6). The full
        // history has 25 rows because t0, with history 0, is left out.
        for (int i = 0; i <= 25; i++) {
            TrackObject track = track(i, "t" + i);
            track.setHistory(i);
            manager.insertTrack(track);
        }
        List<TrackObject> recent = manager.getRecentHistory();
        assertEquals(20, recent.size());
        assertEquals("t25", recent.get(0).getTitle());
        assertEquals("t6", recent.get(19).getTitle());
        assertEquals(25, manager.getHistory().size());
    }

    @Test
    public void playlistJoinsMatchOnTheKeyAndKeepKindsApart() {
        TrackManager manager = new TrackManager(context);
        manager.insertTrack(track(7, "seven"));
        TrackPlaylistEntryDao entries = new TrackPlaylistEntryDao(context);
        // The same entry is inserted twice, and 8_mp3 has no track. The join still yields "seven"
        // once, carrying playlist id 4 and track id 7.
        entries.insertEntry(4, "7_mp3");
        entries.insertEntry(4, "7_mp3");
        entries.insertEntry(4, "8_mp3");
        List<TrackObject> tracks = manager.getPlaylistTracks(4);
        assertEquals(Arrays.asList("seven"), titles(tracks));
        assertEquals(4, tracks.get(0).getPlaylistId());
        assertEquals(7, tracks.get(0).getTrackId());

        // One playlist of each kind. Each DAO lists and finds by name only its own kind, so "mp3"
        // exists for tracks but not for videos.
        new TrackPlaylistDao(context).insertPlaylist(new MyPlayListObject(4, "mp3", "", 1));
        new PlaylistStore(context).insertPlaylist(new MyPlayListObject(5, "video", "", 0));
        assertEquals("mp3", new TrackPlaylistDao(context).getPlaylists().get(0).getName());
        assertEquals(1, new PlaylistStore(context).getPlaylists().size());
        assertEquals("video", new PlaylistStore(context).getPlaylist(5).getName());
        assertTrue(new TrackPlaylistDao(context).playlistExists("mp3"));
        assertFalse(new PlaylistStore(context).playlistExists("mp3"));
    }
}
