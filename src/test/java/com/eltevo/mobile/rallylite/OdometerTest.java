/*
 * Drives the main screen's odometer features in Robolectric: simulated GPS fixes, the correction
 * buttons, the reset and set dialogs, the bench dialog that derives the W factor, manual distance
 * with GPS off, and the sound toggle. Each test writes the preferences it needs before it starts
 * the screen. Each test then compares readout text with figures computed by the same distance
 * helper the app uses. The fix helper always sends the same speed, accuracy and bearing, so only
 * the position changes between fixes.
 */
package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

public class OdometerTest extends MainScreen {

    private static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every fix carries 10 m/s, an accuracy of 7.6 m and a bearing of 90, which the first test
     * reads back as speed 36, precision 08 and (E). The helper idles after the simulated fix so
     * the update is handled before the caller reads the screen.
     */
    private static void fix(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(10);
        l.setAccuracy(7.6f);
        l.setBearing(90);
        shadowOf(locations()).simulateLocation(l);
        idle();
    }

    /**
     * Returns the distance in kilometres between two points, times the factor, with the
     * three-decimal pattern the odometer readouts use. For example, 1.1118 becomes 1.112.
     */
    private static String km(double lat1, double lon1, double lat2, double lon2, double factor) {
        return new java.text.DecimalFormat("#0.000").format(Common.getGPSDistance(lat1, lon1, lat2, lon2, "K") * factor);
    }

    @Test
    public void fixesAddDistanceWithWFactorAndShowSpeedAndSatellites() {
        // A W setting of 0.9 makes the expected GPS odometer the raw distance times 1.1, as the
        // assertion below shows.
        settings().edit().putString("GPSPreferenceWEditText", "0.9").commit();
        RallyLite main = start();
        fix(-23.5, -46.6);
        // A single fix has no earlier point to measure from, so the odometer stays at zero.
        assertEquals("0.000", text(main, R.id.textViewOdometroGPS));
        fix(-23.5, -46.59);
        fix(-23.49, -46.59);
        double first = Common.getGPSDistance(-23.5, -46.6, -23.5, -46.59, "K");
        double second = Common.getGPSDistance(-23.5, -46.59, -23.49, -46.59, "K");
        // The expected reading is the sum of both legs, scaled by 1.1 and formatted like the
        // readout.
        assertEquals(new java.text.DecimalFormat("#0.000").format((first + second) * 1.1), text(main, R.id.textViewOdometroGPS));
        // The fix speed of 10 m/s shows as 36, that is 10 × 3.6 km/h.
        assertEquals("36", text(main, R.id.textViewSpeedGPS));

        ((GpsHost) Shadow.extract(locations())).satellites(4, 6);
        tick(1000);
        assertEquals("Fixed - Sat: 4 - Prec: 08 - (E)", text(main, R.id.textViewSateliteInfo));

        // Turning the provider off replaces the whole status line with GPS off.
        shadowOf(locations()).setProviderEnabled("gps", false);
        idle();
        assertEquals("GPS off", text(main, R.id.textViewSateliteInfo));
    }

    @Test
    public void gpsOffAlertOffersSettingsOrTurnsGpsUseOff() {
        // With the provider off at start, the screen asks whether to enable GPS. Yes starts the
        // location settings screen for a result.
        shadowOf(locations()).setProviderEnabled("gps", false);
        RallyLite main = start();
        assertEquals("GPS is disabled. Enable it?", shadowOf(alert()).getMessage().toString());
        answer(alert(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The provider is back on before the result returns. Tapping the ideal odometer must
        // therefore not open the manual Add distance dialog that is used without GPS.
        shadowOf(locations()).setProviderEnabled("gps", true);
        shadowOf(main).receiveResult(settings, 0, null);
        main.findViewById(R.id.textViewOdometroIdeal).performClick();
        assertNotEquals("Add distance", shadowOf(dialog()).getTitle());
        c.pause().stop().destroy();

        // On a second start with GPS off, answering No turns GPS use off, so the same tap now
        // opens Add distance.
        shadowOf(locations()).setProviderEnabled("gps", false);
        main = start();
        answer(alert(), DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.textViewOdometroIdeal).performClick();
        assertEquals("Add distance", shadowOf(dialog()).getTitle());
    }

    @Test
    public void plusAndMinusMoveOdometerByCorrection() {
        // A correction of 20 m moves the odometer by 0.020 km per tap. One plus then two minus
        // taps show that the reading may go below zero.
        settings().edit().putString("GPSPreferenceDefaultDistanceEditText", "20").commit();
        RallyLite main = start();
        main.findViewById(R.id.btnODOPlus).performClick();
        assertEquals("0.020", text(main, R.id.textViewOdometroGPS));
        main.findViewById(R.id.btnODOMinus).performClick();
        main.findViewById(R.id.btnODOMinus).performClick();
        assertEquals("-0.020", text(main, R.id.textViewOdometroGPS));
    }

    @Test
    public void resetAsksAndZeroesFromCurrentPositionOrSetsOdometer() {
        RallyLite main = start();
        fix(-23.5, -46.6);
        fix(-23.5, -46.59);
        // Tapping the GPS odometer asks what to do, and No leaves the reading unchanged.
        String before = text(main, R.id.textViewOdometroGPS);
        main.findViewById(R.id.textViewOdometroGPS).performClick();
        answer(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, text(main, R.id.textViewOdometroGPS));

        main.findViewById(R.id.textViewOdometroGPS).performClick();
        // Yes zeroes the odometer. The next fix then counts only the leg from the position held at
        // the reset, unscaled.
        answer(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.000", text(main, R.id.textViewOdometroGPS));
        fix(-23.49, -46.59);
        assertEquals(km(-23.5, -46.59, -23.49, -46.59, 1), text(main, R.id.textViewOdometroGPS));

        main.findViewById(R.id.textViewOdometroGPS).performClick();
        // The neutral answer opens the digit setter titled Odometer.
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        Dialog setter = dialog();
        assertEquals("Odometer", shadowOf(setter).getTitle());
        // Nine minus taps on each of the five digits bring all of them to zero, so the result
        // below depends only on the plus taps.
        for (int id : new int[] { R.id.btnThousandTenMinus, R.id.btnThousandUnitMinus, R.id.btnHundredMinus, R.id.btnTenMinus, R.id.btnUnitMinus }) {
            for (int i = 0; i < 9; i++) {
                tap(setter, id);
            }
        }
        // Ones in the ten-thousands, hundreds and units digits of metres make 10101 m, which shows
        // as 10.101 km.
        tap(setter, R.id.btnThousandTenPlus);
        tap(setter, R.id.btnHundredPlus);
        tap(setter, R.id.btnUnitPlus);
        tap(setter, R.id.btnSetBench);
        assertEquals("10.101", text(main, R.id.textViewOdometroGPS));
    }

    @Test
    public void benchSetsWFromTrueDistance() {
        // A 1000 m correction puts 1.000 km on the odometer. The bench dialog opens with that
        // reading, a 1 in the thousands digit.
        settings().edit().putString("GPSPreferenceDefaultDistanceEditText", "1000").commit();
        RallyLite main = start();
        main.findViewById(R.id.btnODOPlus).performClick();
        main.findViewById(R.id.btnODOBench).performClick();
        Dialog bench = dialog();
        assertEquals("Bench", shadowOf(bench).getTitle());
        assertEquals("1", text(bench, R.id.editTextThousandUnit));
        // The true distance entered is 0 km 800 m. Setting it makes W equal 1.000 / 0.800 = 1.25
        // and puts 0.800 on the odometer.
        tap(bench, R.id.btnThousandUnitMinus);
        for (int i = 0; i < 8; i++) {
            tap(bench, R.id.btnHundredPlus);
        }
        tap(bench, R.id.btnSetBench);
        assertEquals("1.250", text(main, R.id.textViewW));
        assertEquals("0.800", text(main, R.id.textViewOdometroGPS));
    }

    @Test
    public void keypadLayoutSetsOdometerAndBench() {
        // Layout 1 replaces the digit steppers with a keypad.
        settings().edit().putString("NavigationPreferenceBenchLayout", "1").commit();
        RallyLite main = start();
        main.findViewById(R.id.textViewOdometroGPS).performClick();
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        Dialog keypad = dialog();
        // Keys 2, 5, 9, remove, 0, 0 give 2500, because remove drops the 9. The entry is in
        // metres, so the odometer reads 2.500.
        for (int id : new int[] { R.id.btnUnit2, R.id.btnUnit5, R.id.btnUnit9, R.id.btnRemove, R.id.btnUnit0, R.id.btnUnit0 }) {
            tap(keypad, id);
        }
        assertEquals("2500", text(keypad, R.id.editTextBenchODO));
        tap(keypad, R.id.btnSetBench);
        assertEquals("2.500", text(main, R.id.textViewOdometroGPS));

        main.findViewById(R.id.btnODOBench).performClick();
        keypad = dialog();
        // Clear discards the 7, leaving a true distance of 2000 m. Then 2.500 / 2.000 gives W
        // 1.25, and the odometer takes the true 2.000.
        for (int id : new int[] { R.id.btnUnit7, R.id.btnClear, R.id.btnUnit2, R.id.btnUnit0, R.id.btnUnit0, R.id.btnUnit0 }) {
            tap(keypad, id);
        }
        tap(keypad, R.id.btnSetBench);
        assertEquals("1.250", text(main, R.id.textViewW));
        assertEquals("2.000", text(main, R.id.textViewOdometroGPS));
    }

    @Test
    public void manualDistanceIsAddedToIdealOdometerWithoutGps() throws Exception {
        // With GPS use off, tapping the ideal odometer adds distance by hand.
        settings().edit().putBoolean("GPSPreferenceIsEnabled", false).commit();
        RallyLite main = start();
        // The first track runs at 36 km/h, which is 0.01 km per second.
        RaceTest.open(main, race("race.trc", "V001;0.000;5.000;36;00:00:00", "V002;5.000;6.000;36;00:10:00"));
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        pick(main, R.id.RaceStartItem);
        main.findViewById(R.id.textViewOdometroIdeal).performClick();
        Dialog keypad = dialog();
        assertEquals("Add distance", shadowOf(keypad).getTitle());
        // Keys 1 and 5 add 15 m.
        tap(keypad, R.id.btnUnit1);
        tap(keypad, R.id.btnUnit5);
        tap(keypad, R.id.btnSetBench);
        tick(1000);
        // The characters from index 6 of the HH:MM:SS chronometer are the seconds. The ideal
        // odometer should be the 0.015 km added plus 0.01 km for each second run, for example
        // 0.025 after one second.
        int seconds = Integer.parseInt(text(main, R.id.textViewChronometer).substring(6));
        assertEquals(new java.text.DecimalFormat("#0.000").format(0.015 + 0.01 * seconds), text(main, R.id.textViewOdometroIdeal));
    }

    @Test
    public void soundToggleSwitchesIconAndSilencesBeeps() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates. The second one created during start is the
        // player checked for beeps.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RallyLite main = start();
        MediaPlayer beep = players.get(1);
        ImageView sound = main.findViewById(R.id.imageViewSound);
        sound.performClick();
        assertEquals(R.drawable.soundoff, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // The tracks start four seconds apart and the sound is off, so the first second of the
        // race must pass without that player playing.
        RaceTest.open(main, race("race.trc", "V001;0.000;0.100;36;00:00:00", "V002;0.100;0.200;36;00:00:04"));
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        pick(main, R.id.RaceStartItem);
        tick(1000);
        assertFalse(beep.isPlaying());

        // Turning the sound back on and letting another second pass makes the same player play.
        sound.performClick();
        assertEquals(R.drawable.soundon, shadowOf(sound.getDrawable()).getCreatedFromResId());
        c.pause().resume();
        tick(1000);
        assertTrue(beep.isPlaying());
    }
}
