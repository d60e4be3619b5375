/*
 * Exercises the race menu of the main screen end to end. It opens a track file through the
 * FileChooser activity and answers the load and log prompts. It then starts, delays, stops and
 * closes the race while reading the readouts and menu states. The open and tapRow helpers are also
 * used by the odometer tests to load a race. Race files are built from semicolon-separated lines,
 * each holding a name, two distances, a speed and a start time. Logs appear in the home folder
 * under the race's base name with a csv or gpx extension.
 */
package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RaceTest extends MainScreen {

    /** Open → FileChooser → tap the file's row (in the chooser's folder) → back on the main screen. */
    static void open(RallyLite main, File race) {
        pick(main, R.id.RaceOpenItem);
        Intent toChooser = started();
        // The chooser is built from the very intent the main screen started, so it sees the same
        // extras.
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, toChooser).setup().get();
        tapRow(chooser, race.getName());
        // Hands the chooser's result code and intent back as the result of that request, as
        // happens when the chooser finishes. It then idles so the load runs before the caller
        // checks anything.
        shadowOf(main).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    static void tapRow(FileChooser chooser, String name) {
        ListView list = chooser.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map whose name entry holds a file or folder name. The first match is
            // clicked, and a missing name fails the test.
            if (name.equals(((Map<String, String>) list.getAdapter().getItem(i)).get("name"))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no row " + name);
    }

    private static void loaded(String message) {
        AlertDialog box = alert();
        // The full message is the failure text, so a wrong prompt shows in the report. The neutral
        // button dismisses the message.
        assertTrue(shadowOf(box).getMessage().toString(), shadowOf(box).getMessage().toString().startsWith(message));
        answer(box, DialogInterface.BUTTON_NEUTRAL);
    }

    private static File threeTracks() throws Exception {
        // Three tracks start at 0, 2 and 4 seconds, and the second one starts again at distance
        // 0.000.
        return race("race.trc", "V001;0.000;0.100;36;00:00:00", "V002;0.000;0.200;36;00:00:02", "V003;0.200;0.300;36;00:00:04");
    }

    @Test
    public void openBrowsesFoldersAndLoadsTracks() throws Exception {
        RallyLite main = start();
        File race = threeTracks();
        // The race is moved into a subfolder so the chooser has to be browsed to reach it.
        File folder = new File(home(), "rallies");
        folder.mkdirs();
        assertTrue(race.renameTo(new File(folder, "race.trc")));

        pick(main, R.id.RaceOpenItem);
        Intent toChooser = started();
        // The chooser starts in the home folder, passed with a trailing slash.
        assertEquals(new File(home(), "").getPath() + "/", toChooser.getStringExtra("HOME_DIRECTORY_LIST"));
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, toChooser).setup().get();
        // Going up and then into MobileRally leads back down to the folder that holds rallies.
        tapRow(chooser, "..");
        tapRow(chooser, "MobileRally");
        tapRow(chooser, "rallies");
        tapRow(chooser, "race.trc");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new File(folder, "race.trc").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("filepath"));
        shadowOf(main).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();

        // Start stays disabled while the load message is open and turns on only once it is
        // dismissed. Open is then disabled until the race is closed.
        assertFalse(enabled(main, R.id.RaceStartItem));
        loaded("Loaded 3 tracks");
        assertTrue(enabled(main, R.id.RaceStartItem));
        assertTrue(enabled(main, R.id.RaceStartAtItem));
        assertTrue(enabled(main, R.id.RaceTimeItem));
        assertTrue(enabled(main, R.id.RaceCloseItem));
        assertFalse(enabled(main, R.id.RaceOpenItem));
    }

    @Test
    public void openFileWithoutTracksShowsImportError() throws Exception {
        RallyLite main = start();
        // A file with no lines yields an import error, and Start stays disabled.
        open(main, race("empty.trc"));
        assertEquals("No tracks could be read from this file.", shadowOf(alert()).getMessage().toString());
        assertFalse(enabled(main, R.id.RaceStartItem));
    }

    @Test
    public void existingLogIsAskedAboutFirstAndKeptOnNo() throws Exception {
        // Log type 1 writes race.csv into the home folder. A file already there triggers a
        // question before the load message.
        settings().edit().putString("NavigationPreferenceLogTypeList", "1").commit();
        RallyLite main = start();
        File race = threeTracks();
        File log = new File(home(), "race.csv");
        Files.write(log.toPath(), "old".getBytes());
        // No keeps the old content and Yes replaces it. Each outcome is checked after the race is
        // closed.
        for (int answer : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            open(main, race);
            assertTrue(shadowOf(alert()).getMessage().toString().startsWith("A log already exists:"));
            answer(alert(), answer);
            loaded("Loaded 3 tracks");
            pick(main, R.id.RaceCloseItem);
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, "old".equals(new String(Files.readAllBytes(log.toPath()))));
        }

        // A folder where the log file should go makes the log unwritable, yet the race must still
        // start and enable Stop.
        assertTrue(log.delete() && log.mkdir());
        open(main, race);
        answer(alert(), DialogInterface.BUTTON_POSITIVE);
        loaded("Loaded 3 tracks");
        pick(main, R.id.RaceStartItem);
        tick(1000);
        assertTrue(enabled(main, R.id.RaceStopItem));
    }

    @Test
    public void raceClockOffsetSurvivesRestart() {
        RallyLite main = start();
        tick(1000);
        // The first two characters of the clock are the hour. One hour added wraps at midnight, so
        // 23 becomes 0.
        int hour = Integer.parseInt(text(main, R.id.textViewClock).substring(0, 2));
        pick(main, R.id.RaceClockItem);
        Dialog clock = dialog();
        tap(clock, R.id.bnthourplus);
        tap(clock, R.id.btnSetClock);
        tick(1000);
        assertEquals((hour + 1) % 24, Integer.parseInt(text(main, R.id.textViewClock).substring(0, 2)));

        // The offset has to come back after the screen is torn down and started again.
        c.pause().stop().destroy();
        main = start();
        tick(1000);
        assertEquals((hour + 1) % 24, Integer.parseInt(text(main, R.id.textViewClock).substring(0, 2)));
    }

    /** Sets the start time some seconds after the race clock, within the same minute. */
    private static void startIn(RallyLite main, int seconds) {
        // Waits until the wall clock second is at most 56 minus the delay, for example 50 for six
        // seconds. This keeps the start time set below from rolling into the next minute.
        while (java.time.LocalTime.now().getSecond() > 56 - seconds) {
            pause(200);
        }
        tick(1000);
        pick(main, R.id.RaceTimeItem);
        Dialog time = dialog();
        for (int i = 0; i < seconds; i++) {
            tap(time, R.id.bntsecplus);
        }
        tap(time, R.id.btnSetClock);
        pick(main, R.id.RaceStartItem);
    }

    @Test
    public void startTimeCountsDownThenStartsRaceUnlessClosed() throws Exception {
        RallyLite main = start();
        File race = threeTracks();
        open(main, race);
        loaded("Loaded");
        startIn(main, 2);
        // Closing before the start time arrives cancels the countdown, so three seconds later
        // neither Stop nor Delay is on.
        pick(main, R.id.RaceCloseItem);
        tick(3000);
        assertFalse(enabled(main, R.id.RaceStopItem));
        assertFalse(enabled(main, R.id.RaceDelayItem));

        open(main, race);
        loaded("Loaded");
        startIn(main, 6);
        // Six seconds ahead, the race has not started yet. After a second the start-time readout
        // shows between 1 and 6 seconds left.
        assertFalse(enabled(main, R.id.RaceStopItem));
        tick(1000);
        assertTrue(text(main, R.id.textViewRaceStartTime), text(main, R.id.textViewRaceStartTime).matches("00:00:0[1-6]"));
        // Polls for up to 70 × 100 ms = 7 s until the countdown starts the race on its own.
        for (int i = 0; i < 70 && !enabled(main, R.id.RaceStopItem); i++) {
            pause(100);
        }
        assertTrue(enabled(main, R.id.RaceStopItem));
        assertFalse(enabled(main, R.id.RaceStartItem));
        tick(1000);
        assertEquals("001", text(main, R.id.textViewTrack));
    }

    @Test
    public void startRunsChronometerThroughTracksWithAutoReset() throws Exception {
        // Auto reset brings the GPS odometer back at the track change, checked after track 002
        // begins.
        settings().edit().putBoolean("NavigationPreferenceOdometerResetSpeed", true).commit();
        RallyLite main = start();
        open(main, race("race.trc", "V001;0.000;0.100;36;00:00:00", "V002;0.000;0.200;36;00:00:03"));
        loaded("Loaded");
        pick(main, R.id.RaceStartItem);
        // The plus button adds 0.050 km here, as the GPS odometer readout shows.
        main.findViewById(R.id.btnODOPlus).performClick();
        tick(1000);
        assertEquals("00:00:01", text(main, R.id.textViewChronometer));
        assertEquals("001", text(main, R.id.textViewTrack));
        assertEquals("36", text(main, R.id.textViewType));
        assertEquals("0.100", text(main, R.id.textViewKf));
        assertEquals("00:00:03", text(main, R.id.textViewTrackTime));
        assertEquals("00:00:01", text(main, R.id.textViewRemainTrackTime));
        // At 36 km/h, one second gives 0.010 km ideal. Subtracting the 0.050 km driven from 0.100
        // leaves 0.050 km, which over the 1 s shown as remaining is 180 km/h. Being 0.040 km ahead
        // of ideal at 36 km/h is the 04 in the delay readout.
        assertEquals("0.010", text(main, R.id.textViewOdometroIdeal));
        assertEquals("0.050", text(main, R.id.textViewRemainDistance));
        assertEquals("180", text(main, R.id.textViewSpeedCAL));
        assertEquals("04", text(main, R.id.textViewDelay));
        assertEquals("0.050", text(main, R.id.textViewOdometroGPS));
        tick(1000);
        tick(1000);
        // At three seconds the second track begins, and the reset brings the GPS odometer to
        // 0.000.
        assertEquals("002", text(main, R.id.textViewTrack));
        assertEquals("0.000", text(main, R.id.textViewOdometroGPS));
        assertEquals("0.200", text(main, R.id.textViewKf));
    }

    @Test
    public void startAtWrapsRefusesOutOfRangeAndStartsAtThatTrack() throws Exception {
        RallyLite main = start();
        open(main, threeTracks());
        loaded("Loaded");
        pick(main, R.id.RaceStartAtItem);
        Dialog at = dialog();
        EditText number = at.findViewById(R.id.editTextTrackNum);
        // Track minus from 1 wraps to 3, and plus from 3 wraps back to 1.
        tap(at, R.id.btnTrackMinus);
        assertEquals("3", number.getText().toString());
        tap(at, R.id.btnTrackPlus);
        assertEquals("1", number.getText().toString());
        // Track 4 does not exist, so Set leaves the dialog open.
        number.setText("4");
        tap(at, R.id.btnSetTrack);
        assertTrue(at.isShowing());
        tap(at, R.id.btnTrackMinus);
        tap(at, R.id.btnTrackMinus);
        // Stepping down from 4 to track 2 shows that track's start time.
        assertEquals("00:00:02", text(at, R.id.textViewStartAt));
        tap(at, R.id.btnSetTrack);
        assertFalse(at.isShowing());
        pick(main, R.id.RaceStartItem);
        tick(1000);
        assertEquals("002", text(main, R.id.textViewTrack));
        // Starting there, the chronometer begins at that start time and reads 00:00:03 after one
        // more second.
        assertTrue(text(main, R.id.textViewChronometer).startsWith("00:00:03"));
    }

    @Test
    public void delayShiftsEveryTrackTime() throws Exception {
        RallyLite main = start();
        open(main, race("race.trc", "V001;0.000;1.000;36;00:00:00", "V002;1.000;2.000;36;00:01:00"));
        loaded("Loaded");
        pick(main, R.id.RaceStartItem);
        pick(main, R.id.RaceDelayItem);
        Dialog delay = dialog();
        // Two added seconds move the second track from 00:01:00 to 00:01:02. The decrease option
        // below then yields 00:00:58.
        tap(delay, R.id.bntsecplus);
        tap(delay, R.id.bntsecplus);
        tap(delay, R.id.btnSetClock);
        tick(1000);
        assertEquals("00:01:02", text(main, R.id.textViewTrackTime));
        pick(main, R.id.RaceDelayItem);
        delay = dialog();
        tap(delay, R.id.bntsecplus);
        tap(delay, R.id.bntsecplus);
        tap(delay, R.id.radiobtnDecrease);
        tap(delay, R.id.btnSetClock);
        tick(1000);
        assertEquals("00:00:58", text(main, R.id.textViewTrackTime));
    }

    @Test
    public void stopHaltsChronometerAndRestoresStartMenus() throws Exception {
        RallyLite main = start();
        open(main, threeTracks());
        loaded("Loaded");
        pick(main, R.id.RaceStartItem);
        // Ticks until the second track is reached, at most five times, so the stop happens
        // mid-race.
        for (int i = 0; i < 5 && !text(main, R.id.textViewTrack).equals("002"); i++) {
            tick(1000);
        }
        pick(main, R.id.RaceStopItem);
        String stopped = text(main, R.id.textViewChronometer);
        // A stopped chronometer no longer advances.
        tick(1000);
        assertEquals(stopped, text(main, R.id.textViewChronometer));
        assertFalse(enabled(main, R.id.RaceStopItem));
        assertFalse(enabled(main, R.id.RaceDelayItem));
        assertTrue(enabled(main, R.id.RaceStartItem));
        assertTrue(enabled(main, R.id.RaceStartAtItem));
        assertTrue(enabled(main, R.id.RaceTimeItem));
        assertEquals("002", text(main, R.id.textViewTrack));

        // A new start begins at the first track again.
        pick(main, R.id.RaceStartItem);
        tick(1000);
        assertEquals("001", text(main, R.id.textViewTrack));
    }

    @Test
    public void closeClearsRaceClosesLogAndReenablesOpen() throws Exception {
        // Writes a CSV log every 1000 ms.
        settings().edit().putString("NavigationPreferenceLogTypeList", "1").putString("NavigationPreferenceLogTime", "1000").commit();
        RallyLite main = start();
        open(main, threeTracks());
        loaded("Loaded 3 tracks");
        File log = new File(home(), "race.csv");
        // The log exists as soon as the race is loaded, before it starts.
        assertTrue(log.exists());
        pick(main, R.id.RaceStartItem);
        tick(1000);
        pick(main, R.id.RaceCloseItem);
        String csv = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        String[] rows = csv.split("\n");
        // Row 1 holds the column header. Row 2 holds the first sample, with V, track 1 and its
        // distances 0.000 and 0.100.
        assertTrue(rows[1].startsWith("Time;RaceTime;Type;Track"));
        assertTrue(csv, rows.length >= 3 && rows[2].contains(";V;1;0.000;0.100;"));
        assertTrue(enabled(main, R.id.RaceOpenItem));
        for (int id : new int[] { R.id.RaceStartItem, R.id.RaceStartAtItem, R.id.RaceStopItem, R.id.RaceDelayItem, R.id.RaceTimeItem, R.id.RaceCloseItem }) {
            assertFalse(enabled(main, id));
        }
        // The file must not change after close, since the log is closed then.
        tick(1000);
        assertEquals(csv, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void gpxLogIsWrittenAtIntervalAndClosedAtEndOfTracks() throws Exception {
        // Writes a GPX log every 1000 ms.
        settings().edit().putString("NavigationPreferenceLogTypeList", "2").putString("NavigationPreferenceLogTime", "1000").commit();
        RallyLite main = start();
        open(main, race("race.trc", "V001;0.000;0.100;36;00:00:00", "V002;0.100;0.200;36;00:00:03"));
        loaded("Loaded 2 tracks");
        pick(main, R.id.RaceStartItem);
        // Five seconds run past the second track's start at 3 s, so the tracks have ended and the
        // file is finished with its closing tag.
        for (int i = 0; i < 5; i++) {
            tick(1000);
        }
        String gpx = new String(Files.readAllBytes(new File(home(), "race.gpx").toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx, gpx.contains("<name>1</name>") && gpx.contains("<trkpt") && gpx.endsWith("</gpx>\n"));
        // A namespace-aware builder throws if the file is not well-formed XML, which fails the
        // test.
        DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
        xml.setNamespaceAware(true);
        xml.newDocumentBuilder().parse(new File(home(), "race.gpx"));
    }
}
