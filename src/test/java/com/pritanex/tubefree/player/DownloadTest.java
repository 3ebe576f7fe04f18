/*
 * Drives the download path end to end under Robolectric. Tracks reach the player from an artist
 * page or a direct play call, and the sheet's download button queues them. A background worker,
 * MainActivity.downloadThread, then writes them into MusicMp3 on external storage, while each
 * track's status in TrackManager moves through 1 waiting, 2 running, 3 stored and 4 failed. The
 * tests poll shared state with waitFor and idleFor from AudioTest, and read downloadThread being
 * null as the sign that the worker has ended. One test uses a local HttpServer that sends slowly
 * or stalls, so that a delete and the read timeout land mid-transfer.
 */
package com.pritanex.tubefree.player;

import static com.pritanex.tubefree.player.AudioTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.model.ArtistObject;
import com.pritanex.tubefree.model.TrackObject;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import unnamed.AppSettings;
import unnamed.ArtistFragment;
import unnamed.DimensionUtils;
import unnamed.DownloadFragment;
import unnamed.TrackManager;

/**
 * Downloads: an artist's track from the track search plays and the sheet's button downloads it
 * into MusicMp3, where the download list finds and plays it; the worker fetches the queue one track
 * at a time, the download list shows states and progress.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Action of the progress broadcasts, carrying an int "percent" extra. The last test both
     * records them and sends one itself to see which row it is credited to.
     */
    static final String PERCENT = "action.playmp3.tubefree.INTENT_PERCENT_UPDATE";

    @Test
    public void artistTracksPlayAndTheDownloadButtonStoresTheFileThatThenPlays() throws Exception {
        // The stored file is later checked against StandInServer.mp3Bytes(106), so this server
        // must be running before the activity asks for anything.
        StandInServer.start();
        MusicPlayerService service = launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An unknown artist comes first, to check the empty view. The back press leaves that page,
        // so the next openArtist reads a fresh main.artistFragment.
        ArtistFragment nobody = openArtist(main, "Nobody Known");
        waitFor("empty view", () -> nobody.emptyView.getVisibility() == View.VISIBLE);
        main.onBackPressed();

        ArtistFragment artist = openArtist(main, "old harbor");
        // Waits for both rows to arrive, since the row at index 1 is the one played and downloaded
        // below.
        waitFor("artist tracks", () -> artist.adapter.getTracks() != null
                && artist.adapter.getTracks().size() == 2);
        TrackObject row = artist.adapter.getTracks().get(1);
        // The row's fields joined by spaces: id 106, its title and artist, duration 219 and source
        // type 0.
        assertEquals("106 Drive All Night Old Harbor 219 0", row.getId() + " " + row.getTitle() + " "
                + row.getArtist() + " " + row.getDuration() + " " + row.getSourceType());
        assertTrue(row.getImage(), row.getImage().endsWith("/art/106.png"));
        // The resolved URL is registered with ShadowMediaPlayer before the click. The shadow
        // player rejects a data source it has no MediaInfo for, so playback would fail without
        // this step.
        String stream = DimensionUtils.resolveStreamUrl(row.getStreamUrl(), "k1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        // Position 1 matches the row read above, so the player should load the stream URL just
        // resolved.
        artist.adapter.listener.onItemClick(null, 1);
        waitFor("row playing", () -> service.isPlaying() && "Drive All Night".equals(service.getCurrentTrack().getTitle()));
        assertEquals(DataSource.toDataSource(stream), shadowOf(service.mediaPlayer).getDataSource());

        assertEquals(View.VISIBLE, main.downloadButton.getVisibility());
        main.downloadButton.performClick();
        assertEquals("Added Track to download list", ShadowToast.getTextOfLatestToast());
        File file = new File(Environment.getExternalStorageDirectory(), "MusicMp3/106.mp3");
        // Both conditions are needed: the worker must have ended and the whole body must have been
        // written. For example, a partly written 106.mp3 has the right name but a shorter length.
        waitFor("stored", () -> MainActivity.downloadThread == null && file.length() == StandInServer.mp3Bytes(106).length);

        // The Download screen lists it; a tap plays the local file, which the sheet knows is stored.
        main.sendBroadcast(new Intent("INTENT_SHOW_DOWNLOAD_FRAGMENT"));
        // Runs the main looper so the broadcast's receiver shows the fragment before
        // main.downloadFragment is read.
        idleFor(0);
        DownloadFragment screen = main.downloadFragment;
        waitFor("listed", () -> screen.adapter.getTracks() != null && screen.adapter.getTracks().size() == 1
                && screen.adapter.getTracks().get(0).getDownloadStatus() == 3);
        assertEquals(file.getPath(), screen.adapter.getTracks().get(0).getFilePath());
        // The local path needs its own MediaInfo, for the same reason as the stream URL above.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        screen.adapter.listener.onItemClick(null, 0);
        waitFor("file playing", () -> service.isPlaying() && file.getPath().equals(service.getCurrentTrack().getFilePath()));
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.mediaPlayer).getDataSource());
        // Pressed again on a track that is already stored, the button reports it and does not
        // queue it a second time.
        main.downloadButton.performClick();
        assertEquals("Track downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWorkerThatEndsOrIsDroppedLeavesTheQueueToTheNextRequest() throws Exception {
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes sure no worker left over from launch or setup is running, so every downloadThread
        // check below refers to one this test started.
        waitFor("no worker", () -> MainActivity.downloadThread == null);
        HttpServer server = slowServer();
        // The server was bound to port 0, so the real port is read back from its address.
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        TrackManager store = new TrackManager(main);
        AppSettings settings = new AppSettings(main);
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicMp3");

        // With downloads off in the config the worker ends at once, and a later request starts one.
        settings.setDownloadQueueState(0);
        main.downloadTrack(slowTrack(201, address + "/slow"));
        idleFor(0); // the request starts a worker
        waitFor("worker ended", () -> MainActivity.downloadThread == null);
        assertEquals("201:1", statuses(store));
        // Back at state 1, the request for 202 starts a worker. The worker takes 201 first, as the
        // growing 201.mp3 shows.
        settings.setDownloadQueueState(1);
        main.downloadTrack(slowTrack(202, address + "/slow"));
        waitFor("201 under way", () -> new File(dir, "201.mp3").length() > 0);

        // A delete drops the worker: it stops that file and leaves 202 to the next request.
        Thread dropped = MainActivity.downloadThread;
        // The thread is captured first because the field is expected to become null once the
        // worker ends. The delete also removes 201's row, which is why only 202 is left below.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_DELETE_FILE_SS"));
        idleFor(0);
        // Waits for the dropped worker to finish, with a 10-second cap so the test cannot hang.
        dropped.join(10000);
        assertEquals("202:1", statuses(store));
        // This broadcast is the "next request". It starts a new worker, which picks up 202, still
        // waiting at status 1.
        main.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE"));
        waitFor("202 stored", () -> "202:3".equals(statuses(store)) && MainActivity.downloadThread == null);
        // 65536 is the slow server's full body: 64 steps of 1024 bytes each.
        assertEquals(65536, new File(dir, "202.mp3").length());

        // A server that stops sending fails the download after the read timeout.
        main.downloadTrack(slowTrack(203, address + "/stall"));
        waitFor("203 failed", () -> "202:3,203:4".equals(statuses(store)) && MainActivity.downloadThread == null);
        assertFalse(new File(dir, "203.mp3").exists());
        // A delay of 0 stops the server at once. Its daemon threads cannot keep the JVM running.
        server.stop(0);
    }

    /** 64 KB in 1 KB steps, 40 ms apart; under /stall the steps after the first never come. */
    private static HttpServer slowServer() throws IOException {
        // Port 0 asks the system for any free port. The backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon threads, so a handler still asleep in /stall, for up to 30 seconds, never holds
        // the test JVM open.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            // At 40 ms per step the body takes about 64 × 40 = 2560 ms, long enough for the delete
            // to land mid-file. Under /stall the first 1 KB is sent, then the handler sleeps 30 s,
            // longer than the client waits for more data.
            long pause = exchange.getRequestURI().getPath().startsWith("/stall") ? 30000 : 40;
            // The fixed length of 65536 is declared up front, so the client knows the body's full
            // size before it is written.
            exchange.sendResponseHeaders(200, 65536);
            try (OutputStream out = exchange.getResponseBody()) {
                // Each chunk is flushed before the pause, so the client sees the file grow one
                // step at a time.
                for (int i = 0; i < 64; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (InterruptedException | IOException ignored) {
            }
        });
        server.start();
        return server;
    }

    private static TrackObject slowTrack(int id, String address) {
        // Holds only what the download path reads: the id, which names the file, a title, the key
        // the store rows use, and the mp3 URL on the slow server.
        TrackObject track = new TrackObject();
        track.setId(id);
        track.setTitle("T" + id);
        track.setKey(id + "_mp3");
        track.setMp3Url(address);
        return track;
    }

    /** id:status of every stored track with a download status, by id. */
    private static String statuses(TrackManager store) {
        List<String> rows = new ArrayList<>();
        for (TrackObject track : store.getTracksWithStatus()) rows.add(track.getId() + ":" + track.getDownloadStatus());
        // Sorting makes the result independent of the store's own query order. For example, 203
        // failing after 202 was stored always reads "202:3,203:4".
        Collections.sort(rows);
        return String.join(",", rows);
    }

    private static ArtistFragment openArtist(MainActivity main, String name) {
        ArtistObject artist = new ArtistObject();
        artist.setName(name);
        // The artist travels as an extra under KEY_ARTIST_OBJECT. idleFor(0) lets the receiver
        // open the page before artistFragment is read.
        main.sendBroadcast(new Intent("INTENT_GET_DETAIL_FOR_ARTIST_JAMENDO").putExtra("KEY_ARTIST_OBJECT", artist));
        idleFor(0);
        return main.artistFragment;
    }

    @Test
    public void queuedTracksDownloadInTurnAndAFailureMarksFour() throws Exception {
        MusicPlayerService service = launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendBroadcast(new Intent("INTENT_SHOW_DOWNLOAD_FRAGMENT"));
        idleFor(0);
        DownloadFragment screen = main.downloadFragment;
        // Each progress step with the row it landed on.
        List<String> steps = new ArrayList<>();
        // One receiver hears both progress and success broadcasts, so their relative order is kept
        // in steps.
        IntentFilter filter = new IntentFilter(PERCENT);
        filter.addAction("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED");
        main.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A progress entry records the adapter's progressTrackId at the moment of
                // delivery, so it shows which row the percent went to. A success entry is just the
                // track's id.
                steps.add(PERCENT.equals(intent.getAction())
                        ? screen.adapter.progressTrackId + ":" + intent.getIntExtra("percent", 0)
                        : ((TrackObject) intent.getParcelableExtra("KEY_TRACK_OBJECT")).getId());
            }
        }, filter);

        // Three tracks are queued in playing order. 909 is the one the test expects to fail.
        DimensionUtils.playTracks(main, 0, new ArrayList<>(List.of(track(101, "A"), track(102, "B"), track(909, "C"))));
        for (int i = 0; i < 3; i++) {
            // The first track is already playing after playTracks. Later tracks are reached with
            // the next button before their download is requested.
            if (i > 0) main.nextButton.performClick();
            int index = i;
            waitFor("track " + i, () -> service.getCurrentIndex() == index && service.isPlaying());
            main.downloadButton.performClick();
            assertEquals("Added Track to download list", ShadowToast.getTextOfLatestToast());
        }
        TrackManager store = new TrackManager(main);
        // Done means all three rows have a status, none is still waiting or running, and the
        // worker has ended.
        waitFor("queue done", () -> store.getTracksWithStatus().size() == 3
                && store.getQueuedTracks().isEmpty() && MainActivity.downloadThread == null);
        // The list reloads in the background after the last broadcast.
        waitFor("list reloaded", () -> screen.adapter.getTracks().size() == 3
                && screen.adapter.getTracks().get(0).getDownloadStatus() == 4);

        // One file after the other, ten progress steps each.
        String joined = String.join(",", steps);
        // The whole string must match. For example
        // "101:10,...,101:90,101:100,101,102:10,...,102:100,102" passes: each stored file gets
        // nine progress steps, then a step at 100, then its success. No entry at all may appear
        // for 909.
        assertTrue(joined, joined.matches("([^,]*:\\d+,){9}[^,]*:100,101,([^,]*:\\d+,){9}[^,]*:100,102"));
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicMp3");
        assertEquals(StandInServer.mp3Bytes(102).length, new File(dir, "102.mp3").length());
        assertFalse(new File(dir, "909.mp3").exists());

        ArrayList<TrackObject> rows = screen.adapter.getTracks();
        // The failed 909 row is expected first in the list.
        assertEquals("909 4", rows.get(0).getId() + " " + rows.get(0).getDownloadStatus());

        // Progress goes to the running row (status 2), not to one still waiting (status 1).
        rows.get(0).setDownloadStatus(1);
        store.updateStatus(rows.get(0));
        rows.get(2).setDownloadStatus(2);
        store.updateStatus(rows.get(2));
        main.sendBroadcast(new Intent(PERCENT).putExtra("percent", 40));
        idleFor(0);
        // The last recorded step must carry row 2's id with the percent sent.
        assertEquals(rows.get(2).getId() + ":40", steps.get(steps.size() - 1));
    }
}
