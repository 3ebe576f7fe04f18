/*
 * Checks startup and podcast screens against StandInServer, and tests several network helpers
 * directly: RequestLine formatting, CertificateChainIndex issuer lookup and equality, and
 * ForwardingSink delegation. The server is started once for the whole class, and the screen tests
 * poll through await while running the main looper. Certificates for the issuer tests are made at
 * run time by running the JDK's keytool in a temporary directory, so those tests need keytool
 * under java.home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.model.Podcast;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.player.MusicPlayerService;
import com.pritanex.tubefree.ui.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs under Robolectric so the activities and the main looper can be driven inside a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @BeforeClass
    public static void startServer() {
        // Started once before any test runs, so all tests in the class share the server.
        StandInServer.start();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks the condition once more, so a condition that turns true on the last pass still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void splashStoresConfigAndHandsOnVersion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // ready turns true once startup work has finished; the checks below read what was stored
        // by then.
        await(() -> home.ready);
        assertEquals(View.VISIBLE, home.startButton.getVisibility());
        AppSettings settings = new AppSettings(home);
        // The config values fetched at startup are expected to be stored in AppSettings, read back
        // through a fresh instance.
        assertEquals(1, settings.getInterstitialAdType());
        assertEquals(2, settings.getBannerAdType());
        assertEquals("standin-key-0001", settings.getStreamKey());
        assertEquals("Stand-in Developer", settings.getDeveloperId());
        assertEquals("standin-banner", settings.getFacebookBannerId());
        assertEquals(1, settings.getLockScreenPlayback());

        home.startButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This version extra is what MainActivity reads as "strVersionApp"; its leading field is
        // 0, the case DialogsTest shows brings no update dialog.
        assertEquals("0;1.0.2;Stand-in config", next.getStringExtra("strVersionApp"));
    }

    private static PodcastEpisodesFragment openPodcast(MainActivity main, int id) throws Exception {
        Podcast podcast = new Podcast();
        podcast.setId(id);
        podcast.setTitle("Podcast " + id);
        // A broadcast with a Podcast under KEY_PODCAST_OBJECT makes MainActivity open the episode
        // screen for that podcast.
        Intent intent = new Intent("INTENT_GET_DETAIL_FOR_PODCAST");
        intent.putExtra("KEY_PODCAST_OBJECT", podcast);
        main.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Read only after the looper runs, so the broadcast has been handled and the field holds
        // the screen it opened.
        PodcastEpisodesFragment fragment = main.podcastFragment;
        // Loading counts as done once the progress bar exists and is hidden, which holds for a
        // filled list and for a failed load alike.
        await(() -> fragment.progressBar != null && fragment.progressBar.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void podcastScreenListsEpisodesOrNoTrack() throws Exception {
        // The system hands MainActivity's bindService the music service's binder.
        MusicPlayerService music = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class), music.onBind(null));
        // Built without a version extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Podcast 7 is expected to have three episodes in this order.
        PodcastEpisodesFragment listed = openPodcast(main, 7);
        List<String> titles = new ArrayList<>();
        for (TrackObject t : listed.adapter.getTracks()) titles.add(t.getTitle());
        assertEquals(List.of("Episode 1: Getting Started", "Episode 2: Tools of the Trade",
                "Episode 3: Listener Questions"), titles);
        TrackObject first = listed.adapter.getTracks().get(0);
        // The key is the episode id followed by "_podcast", and the URL is AppUtils.serverUrl()
        // plus "/media/" and the id, e.g. 201 gives "/media/201.mp3".
        assertEquals("201_podcast", first.getKey());
        assertEquals(AppUtils.serverUrl() + "/media/201.mp3", first.getUrl());
        assertEquals(View.GONE, listed.emptyView.getVisibility());

        // An id with no episodes and an id the server fails on both show "No Track".
        for (int id : new int[] {5, -1}) {
            // Each call sends a new broadcast and reads main.podcastFragment again, so every id
            // gets a freshly loaded screen.
            PodcastEpisodesFragment empty = openPodcast(main, id);
            assertEquals(0, empty.adapter.getTracks().size());
            assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
            assertEquals("No Track", empty.emptyText.getText().toString());
        }
    }

    private static HttpRequest get(String url) {
        // No body is set, so the request is a GET.
        return new HttpRequest.Builder().url(url).build();
    }

    @Test
    public void requestLineFormsAndIssuerLookup() throws Exception {
        HttpRequest plain = get("http://example.com/a/b?x=1&y=2");
        HttpRequest secure = get("https://example.com/a/b?x=1");
        String[] lines = {
                RequestLine.buildRequestLine(plain, Proxy.Type.DIRECT),
                RequestLine.buildRequestLine(plain, Proxy.Type.HTTP),
                RequestLine.buildRequestLine(secure, Proxy.Type.HTTP),
                RequestLine.buildRequestLine(get("http://example.com/p?"), Proxy.Type.SOCKS),
                RequestLine.buildRequestLine(new HttpRequest.Builder().url("http://example.com")
                        .post(new FormData.Builder().add("k", "v").build()).build(), Proxy.Type.DIRECT)};
        // Printing the lines shows every form when an assertion fails.
        for (String line : lines) System.out.println(line);
        // A direct connection sends only the path and query.
        assertEquals("GET /a/b?x=1&y=2 HTTP/1.1", lines[0]);
        // A plain http request through an HTTP proxy sends the full URL, so the proxy knows the
        // target.
        assertEquals("GET http://example.com/a/b?x=1&y=2 HTTP/1.1", lines[1]);
        // An https request through an HTTP proxy still sends only path and query.
        assertEquals("GET /a/b?x=1 HTTP/1.1", lines[2]);
        // SOCKS sends path and query, and a trailing "?" with an empty query is kept.
        assertEquals("GET /p? HTTP/1.1", lines[3]);
        // A FormData body makes it a POST, and an empty path is sent as "/".
        assertEquals("POST / HTTP/1.1", lines[4]);

        Certs c = new Certs();
        // Candidates are given as otherRoot, root, rootAgain; otherRoot shares the subject but has
        // its own key.
        CertificateChainIndex index = new CertificateChainIndex(c.otherRoot, c.root, c.rootAgain);
        // Same subject with another key does not verify; of two that verify, the first given wins.
        X509Certificate issuer = index.findIssuerCertificate(c.leaf);
        System.out.println("issuer of " + c.leaf.getSubjectX500Principal() + ": "
                + issuer.getSubjectX500Principal() + " #" + issuer.getSerialNumber());
        // root is the first given candidate that verifies leaf, so it wins over rootAgain.
        assertSame(c.root, issuer);
        // With rootAgain listed first it is returned, so the order given decides between issuers
        // that verify.
        assertSame(c.rootAgain, new CertificateChainIndex(c.rootAgain, c.root).findIssuerCertificate(c.leaf));
        // A candidate whose subject matches but whose key does not verify the signature gives
        // null.
        assertNull(new CertificateChainIndex(c.otherRoot).findIssuerCertificate(c.leaf));
        // leaf is issued by CN=Root, so leaf as the only candidate gives null.
        assertNull(new CertificateChainIndex(c.leaf).findIssuerCertificate(c.leaf));
        // Equality ignores order and repeated certificates, as the set of distinct certificates
        // matches.
        assertEquals(index, new CertificateChainIndex(c.rootAgain, c.root, c.otherRoot, c.root));
        assertEquals(index.hashCode(), new CertificateChainIndex(c.root, c.rootAgain, c.otherRoot).hashCode());
        // Missing rootAgain makes the sets differ.
        assertFalse(index.equals(new CertificateChainIndex(c.root, c.otherRoot)));
    }

    /** Certificates made with the JDK's keytool: two roots named CN=Root, and a leaf the first signed. */
    static final class Certs {
        /**
         * Holds the keystore and every file keytool writes; keytool runs with this as its working
         * directory.
         */
        final File dir = Files.createTempDirectory("certs").toFile();
        /**
         * root and rootAgain share a key and subject but are separate certificates, so both verify
         * leaf.
         */
        final X509Certificate root, otherRoot, rootAgain, leaf;

        Certs() throws Exception {
            // Makes three EC key pairs, two with the subject CN=Root, each with its own
            // certificate valid for 30 days.
            for (String[] key : new String[][] {{"root", "CN=Root"}, {"other", "CN=Root"}, {"leaf", "CN=Leaf"}}) {
                keytool("-genkeypair", "-alias", key[0], "-dname", key[1], "-keyalg", "EC", "-validity", "30");
            }
            // leaf's request is signed by root into leaf.cer, whose issuer is CN=Root.
            keytool("-certreq", "-alias", "leaf", "-file", "leaf.csr");
            keytool("-gencert", "-alias", "root", "-infile", "leaf.csr", "-outfile", "leaf.cer");
            // root's own request is signed by root, giving a second certificate for the same key
            // and subject.
            keytool("-certreq", "-alias", "root", "-file", "root.csr");
            keytool("-gencert", "-alias", "root", "-infile", "root.csr", "-outfile", "again.cer");
            // The keystore entries give root and other directly; leaf and rootAgain are read from
            // the files gencert wrote.
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(dir, "ks.p12"))) {
                store.load(in, "changeit".toCharArray());
            }
            root = (X509Certificate) store.getCertificate("root");
            otherRoot = (X509Certificate) store.getCertificate("other");
            leaf = read("leaf.cer");
            rootAgain = read("again.cer");
        }

        private X509Certificate read(String name) throws Exception {
            try (FileInputStream in = new FileInputStream(new File(dir, name))) {
                return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
        }

        private void keytool(String... args) throws IOException, InterruptedException {
            // Options shared by every call; -noprompt keeps keytool from waiting for console
            // input.
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
                    "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", "changeit", "-noprompt"));
            cmd.addAll(List.of(args));
            // Standard error joins standard output, and the output is read before waitFor so a
            // full pipe cannot stall keytool.
            Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            // keytool's output becomes the failure message when it exits non-zero.
            assertEquals(out, 0, p.waitFor());
        }
    }

    @Test
    public void forwardingSinkForwardsAndRejectsNull() throws Exception {
        try {
            // A null delegate must throw IllegalArgumentException; the empty braces make an
            // anonymous subclass.
            new ForwardingSink(null) { };
            // Reached only when the constructor accepts null.
            throw new AssertionError("null delegate accepted");
        } catch (IllegalArgumentException expected) {
        }
        List<String> calls = new ArrayList<>();
        Timeout timeout = new Timeout();
        Buffer buffer = new Buffer();
        // Records every call so the test can check what was forwarded and in what order.
        Sink target = new Sink() {
            public void write(Buffer source, long byteCount) {
                // Records whether the same Buffer object was passed on and the byte count it came
                // with.
                calls.add("write " + (source == buffer) + " " + byteCount);
            }
            public Timeout timeout() {
                return timeout;
            }
            public void flush() {
                calls.add("flush");
            }
            public void close() {
                calls.add("close");
            }
        };
        ForwardingSink sink = new ForwardingSink(target) { };
        sink.write(buffer, 42);
        sink.flush();
        sink.close();
        // timeout() returns the delegate's own Timeout object.
        assertSame(timeout, sink.timeout());
        // Each call reaches the delegate exactly once, in call order and with unchanged arguments.
        assertEquals(List.of("write true 42", "flush", "close"), calls);
    }
}
