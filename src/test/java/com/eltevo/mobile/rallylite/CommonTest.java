/*
 * Unit checks for the Common helpers the race features rest on, plus SaveLog. They cover parsing
 * race files in two layouts, converting time strings to and from milliseconds, distances, compass
 * bearings, and the number and file-name helpers. Each test pins the output for small inputs, so a
 * change in rounding, separators or edge cases shows here.
 */
package com.eltevo.mobile.rallylite;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the race jobs rest on: reading race files, times, distances and names. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void raceFileFormats() throws Exception {
        File f = File.createTempFile("race", ".trc");
        // The second section mixes semicolon, space-and-tab and type-after-number track lines, six
        // in all. The V009 line under the first header is not among the results.
        Files.write(f.toPath(), String.join("\n",
                "CronoTotem", "V009;0.000;1.000;50;00:00:00", "",
                "Trecho", "V001;0.000;1.200;36;00:00:00", "D002;1.200;1.500;00:01:00;00:02:00",
                "N003;00:01:30;00:03:00", "004;V;1.500;2.500;45;00:04:00", "N005  00:00:30	00:05:00", "006;N;00:00:40;00:06:00").getBytes());
        List<TrackRecords> t = Common.getFileTotemList(f.getPath());
        assertEquals(6, t.size());
        assertEquals("001", t.get(0).getTrack());
        // Kf comes back with a comma decimal separator.
        assertEquals("1,200", t.get(0).getKf());
        assertEquals("36", t.get(0).getSpeed());
        assertEquals("D", t.get(1).getType());
        assertEquals("00:01:00", t.get(1).getTime());
        assertEquals("00:03:00", t.get(2).getStarttime());
        assertEquals("V", t.get(3).getType());
        assertEquals("45", t.get(3).getSpeed());
        assertEquals("00:05:00", t.get(4).getStarttime());
        assertEquals("N", t.get(5).getType());
        assertEquals("00:00:40", t.get(5).getTime());
        assertEquals("00:06:00", t.get(5).getStarttime());
        // A missing file gives null, not an empty list.
        assertNull(Common.getFileTotemList(f.getPath() + ".missing"));
    }

    @Test
    public void timesAndDelays() {
        // 3600000 + 120000 + 3000 + 450 = 3723450, so the two digits after the point count
        // hundredths.
        assertEquals(3723450, Common.String2TimeMili("01:02:03.45"));
        assertEquals(-62000, Common.String2TimeMili("-0:1:2"));
        // Only two fields gives 0.
        assertEquals(0, Common.String2TimeMili("12:34"));
        assertEquals("01:02:03", Common.TimeMili2String(3723450, false));
        // The sign goes in front, and the fraction shows only when the flag is true.
        assertEquals("-00:01:02.50", Common.TimeMili2String(-62500, true));
        assertEquals(3723450, Common.String2TimeMili(Common.TimeMili2String(3723450, true)));
        assertEquals(62000, Common.String2TimeMili("00:01:02 "));
        // The result is the first argument minus the second.
        assertEquals(-1000, Common.getRemainTime(1000, 2000));
    }

    @Test
    public void logKeepsTextAsUtf8() throws Exception {
        File race = File.createTempFile("race", ".trc");
        SaveLog log = new SaveLog();
        assertTrue(log.open(race.getPath(), 1, "1.0"));
        log.write("10:00:00", "00:00:01", "V", "1", "0.000", "0.100", "0.010", "0.010", "1.000", "36", "36", "36", "0",
                "-23.5", "-46.6", "700", "5", "Disponível", "3", "N");
        log.close(1);
        String csv = new String(Files.readAllBytes(new File(race.getPath().replace(".trc", ".csv")).toPath()), "UTF-8");
        // The non-ASCII text must reach the .csv beside the race file as UTF-8.
        assertTrue(csv, csv.endsWith(";5;Disponível;3;N\n"));
    }

    @Test
    public void distancesAndBearings() {
        // The expected 1.1 equals 1.0 plus 36 km/h over 10 s, which is 0.1 km.
        assertEquals(1.1, Common.getIdealDistance(36, 1.0, 0, 10), 1e-9);
        assertEquals(111.2, Common.getGPSDistance(0, 0, 0, 1, "K"), 0.1);
        assertEquals(0.0, Common.getGPSDistance(-23.5, -46.6, -23.5, -46.6, "K"), 0);
        assertEquals("N", Common.TextBearing(350));
        // 22.5 degrees, on the N/NE boundary, gives NE.
        assertEquals("NE", Common.TextBearing(22.5f));
        assertEquals("SW", Common.TextBearing(200 + 10));
    }

    @Test
    public void numbersAndNames() {
        assertEquals("123.45", Common.SetDecimal("12345", 2));
        // Digits are padded with zeros when fewer than the places asked for.
        assertEquals("0.05", Common.SetDecimal("5", 2));
        assertEquals(1.5, Common.String2Double("1,5"), 0);
        assertEquals(0, Common.String2Int("x"));
        // Surrounding spaces are trimmed before the extension is swapped.
        assertEquals("/a/race.gpx", Common.replaceExtension(" /a/race.trc ", ".gpx"));
        assertNull(Common.replaceExtension("ab", ".csv"));
        assertEquals("race.trc", Common.getFileNamefromUrl("http://h/x/race.trc", true));
        assertEquals("race", Common.getFileNamefromUrl("http://h/x/race.trc", false));
    }
}
