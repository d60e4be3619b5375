package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The channel jobs against the stand-in channel server of stubs/ on loopback. */
public class ChannelTest extends MainScreen {
    /**
     * Fixed port; startServer polls it until the Python server accepts a connection.
     */
    private static final String SERVER = "http://127.0.0.1:8765/";
    private static Process server;
    /** A server whose connection drops part way through every file it sends. */
    private static ServerSocket drop;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which dropped() reads back.
        drop = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread dropping = new Thread(() -> {
            while (!drop.isClosed()) {
                // Try-with-resources closes the socket after the partial reply, and that close is
                // what cuts the transfer short.
                try (Socket s = drop.accept()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads and discards the request headers up to the blank line that ends them,
                    // then replies.
                    for (String l = r.readLine(); l != null && !l.isEmpty(); l = r.readLine()) {
                    }
                    // Announces a chunk of 0x400 = 1024 bytes but sends only a few before closing,
                    // so the client reaches end of stream inside the chunk.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nV001;0.000".getBytes());
                } catch (IOException e) {
                }
            }
        });
        // As a daemon the accept loop can't keep the JVM alive. When stopServer closes drop,
        // accept throws, the loop sees isClosed and ends.
        dropping.setDaemon(true);
        // Exercises the channel features end to end: refreshing the channel file, listing
        // channels, listing and downloading a channel's races, and the open, re-download and share
        // choices for a race already on disk. Before the tests, Python's http.server serves the
        // stubs/server folder on port 8765. A second loopback socket answers every request with a
        // truncated chunked body. Each download path is therefore checked against success, a
        // refused connection and a broken transfer. Tests drive the main screen through
        // MainScreen's controller c and wait for the toast that ends each background download.
        dropping.start();
        // Output and errors go together into a log file instead of a pipe the tests would have to
        // drain.
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory", "stubs/server")
                .redirectErrorStream(true).redirectOutput(new File("target/channel-server.log")).start();
        // Tries up to 100 times at 100 ms, about 10 seconds, and returns at the first successful
        // connect.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("channel server did not start");
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.destroy();
        drop.close();
    }

    private static String dropped() {
        return "http://127.0.0.1:" + drop.getLocalPort() + "/";
    }

    private RallyLite start(String url) {
        // commit writes synchronously, so the channel URL is stored before start() builds the main
        // screen.
        settings().edit().putString("DefaultChannelPreference", url).commit();
        return start();
    }

    private static File channelFile() {
        return new File(home(), "channel/channel.ctx");
    }

    /** Waits for a download's closing toast. */
    private static String toastWithin(long ms) {
        // Polls every 50 ms. pause also idles the main looper so posted toasts appear. Returns
        // null if no toast came in time.
        long end = System.currentTimeMillis() + ms;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            pause(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row view afresh, with no view to recycle, and reads the given TextView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The main screen with the channel file refreshed from the stand-in server. */
    private RallyLite refreshed() {
        RallyLite main = start(SERVER + "channel.ctx");
        pick(main, R.id.ChannelRefreshItem);
        // Waiting for the toast ensures the channel file is on disk before the channels are
        // listed.
        toastWithin(5000);
        return main;
    }

    private static Race races(RallyLite main, int channel) {
        pick(main, R.id.ChannelRaceDownloadItem);
        // started() yields the Intent the menu item launched and builds the Channel screen from
        // it. The item click then launches Race, whose Intent the next started() yields.
        Channel channels = Robolectric.buildActivity(Channel.class, started()).setup().get();
        shadowOf(channels.getListView()).performItemClick(channel);
        return Robolectric.buildActivity(Race.class, started()).setup().get();
    }

    @Test
    public void refreshDownloadsChannelFileOrSaysError() throws Exception {
        RallyLite main = start(SERVER + "channel.ctx");
        pick(main, R.id.ChannelRefreshItem);
        // While the download runs the progress dialog is showing; once the toast appears it must
        // be dismissed.
        assertTrue(dialog() instanceof android.app.ProgressDialog);
        assertEquals("Download completed", toastWithin(5000));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/channel.ctx")), Files.readAllBytes(channelFile().toPath()));
        assertFalse(dialog().isShowing());
        // Each part closes its own main screen before the next start replaces c; MainScreen's
        // @After closes the last one.
        c.pause().stop().destroy();

        ShadowToast.reset();
        // Nothing listens on loopback port 1, so the connection is refused and the error toast
        // follows.
        main = start("http://127.0.0.1:1/channel.ctx");
        pick(main, R.id.ChannelRefreshItem);
        assertEquals("Download error", toastWithin(5000));
        c.pause().stop().destroy();

        ShadowToast.reset();
        main = start(dropped() + "channel.ctx");
        pick(main, R.id.ChannelRefreshItem);
        assertEquals("Download error", toastWithin(5000));
        // The broken transfer must not leave a partial channel file behind.
        assertFalse(channelFile().exists());
    }

    @Test
    public void channelListShowsChannelsOrDownloadsFileFirst() {
        RallyLite main = start(SERVER + "channel.ctx");
        pick(main, R.id.ChannelRaceDownloadItem);
        // With no channel file yet, the first pick downloads it instead of opening the channel
        // list, so no activity is started.
        assertNull(started());
        assertEquals("Download completed", toastWithin(5000));

        pick(main, R.id.ChannelRaceDownloadItem);
        Intent toChannels = started();
        assertEquals(Channel.class.getName(), toChannels.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(Channel.class, toChannels).setup().get().getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rally School", rowText(list, 0, R.id.textViewChannel));
        // The directory column shows the channel folder resolved under home()/channel.
        assertEquals(new File(home(), "channel/school").getPath(), rowText(list, 0, R.id.textViewChannelDir));
        assertEquals("Last update: 2026-12-01", rowText(list, 0, R.id.textViewChannelLastUpdate));
        assertEquals("Regional Cup", rowText(list, 1, R.id.textViewChannel));
    }

    @Test
    public void raceListShowsOnlyThatChannelsRacesAndDownloads() throws Exception {
        RallyLite main = refreshed();
        String channels = new String(Files.readAllBytes(channelFile().toPath()), StandardCharsets.UTF_8);
        // Only the cup channel's race URLs are redirected to the dropping server, so cup's
        // download fails while school's still succeeds.
        Files.write(channelFile().toPath(), channels.replace(SERVER + "cup/", dropped() + "cup/").getBytes(StandardCharsets.UTF_8));

        Race cup = races(main, 1);
        assertEquals(1, cup.getListView().getAdapter().getCount());
        ShadowToast.reset();
        shadowOf(cup.getListView()).performItemClick(0);
        assertEquals("Download error", toastWithin(5000));
        // A failed race download leaves no file.
        assertFalse(new File(home(), "channel/cup/round1.trc").exists());
        Race school = races(main, 0);
        ListView list = school.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Prologue", rowText(list, 0, R.id.textViewRaceName));
        assertEquals("Three speed tracks", rowText(list, 0, R.id.textViewRaceDescription));
        assertEquals("Beginners", rowText(list, 0, R.id.textViewRaceCategory));
        assertEquals("2026-12-05", rowText(list, 0, R.id.textViewRaceDate));

        ShadowToast.reset();
        shadowOf(list).performItemClick(0);
        assertEquals("Download completed", toastWithin(5000));
        File prologue = new File(home(), "channel/school/prologue.trc");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/school/prologue.trc")), Files.readAllBytes(prologue.toPath()));

        list = races(main, 0).getListView();
        // Row 0 was just downloaded and shows the cached icon. Passing the same view back for row
        // 1, which is not downloaded, must switch the icon, so getView resets it on reuse.
        View row = list.getAdapter().getView(0, null, list);
        ImageView icon = row.findViewById(R.id.imageViewDownload);
        assertEquals(R.drawable.race_cached, shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.getAdapter().getView(1, row, list);
        assertEquals(R.drawable.race_download, shadowOf(icon.getDrawable()).getCreatedFromResId());

        File folder = new File(home(), "channel");
        // A plain file now sits where the channel folder was, so the race folder can't be created.
        // The cup screen, still alive, shows the directory error with that path.
        assertTrue(folder.renameTo(new File(home(), "moved")) && folder.createNewFile());
        shadowOf(cup.getListView()).performItemClick(0);
        assertEquals(app().getString(R.string.strErrorDirectory) + " " + folder.getPath() + "/cup/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedRaceOffersOpenDownloadAndShare() throws Exception {
        RallyLite main = refreshed();
        Race school = races(main, 0);
        shadowOf(school.getListView()).performItemClick(1);
        toastWithin(5000);
        File night = new File(home(), "channel/school/night.trc");
        // Overwriting the downloaded race lets the re-download be seen replacing it.
        Files.write(night.toPath(), "stale".getBytes());

        shadowOf(school.getListView()).performItemClick(1);
        assertEquals("This race is already downloaded.", shadowOf(alert()).getMessage().toString());
        ShadowToast.reset();
        // The negative button downloads again, and the file then equals the server's copy.
        answer(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Download completed", toastWithin(5000));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/school/night.trc")), Files.readAllBytes(night.toPath()));

        shadowOf(school.getListView()).performItemClick(1);
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + night.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(school.getListView()).performItemClick(1);
        // The positive button starts the main screen. The intent is delivered to the existing
        // controller, and idle lets the race load before its alert is read.
        answer(alert(), DialogInterface.BUTTON_POSITIVE);
        Intent open = started();
        assertEquals(RallyLite.class.getName(), open.getComponent().getClassName());
        c.pause().stop();
        c.newIntent(open).restart().resume();
        idle();
        assertEquals("Loaded 4 tracks", shadowOf(alert()).getMessage().toString());
    }
}
