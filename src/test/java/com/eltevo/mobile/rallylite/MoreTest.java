/*
 * Checks the main screen's remaining menu items and settings against their effects. These are
 * preference changes seen after the main screen resumes, the comment and share links with and
 * without an app to handle them, and the licence and help dialogs. They also cover the debug log
 * file and airplane mode switched on at race start and off at close. Each test drives the screen
 * as a user would and reads results from views, started intents, toasts or files.
 */
package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends MainScreen {

    @Test
    @SuppressWarnings("deprecation")
    public void preferencesScreenChangesTakeEffectOnMainScreen() {
        RallyLite main = start();
        pick(main, R.id.PreferencesItem);
        Intent toPreferences = started();
        assertEquals(Preferences.class.getName(), toPreferences.getComponent().getClassName());
        ActivityController<Preferences> pc = Robolectric.buildActivity(Preferences.class, toPreferences).setup();
        Preferences screen = pc.get();

        ListPreference logType = (ListPreference) screen.findPreference("NavigationPreferenceLogTypeList");
        assertFalse(screen.findPreference("NavigationPreferenceLogTime").isEnabled());
        // Calls the change listener directly: log type 2 enables the log-interval preference and 0
        // disables it again.
        assertTrue(logType.getOnPreferenceChangeListener().onPreferenceChange(logType, "2"));
        assertTrue(screen.findPreference("NavigationPreferenceLogTime").isEnabled());
        assertTrue(logType.getOnPreferenceChangeListener().onPreferenceChange(logType, "0"));
        assertFalse(screen.findPreference("NavigationPreferenceLogTime").isEnabled());
        ListPreference provider = (ListPreference) screen.findPreference("GPSPreferenceProvider");
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider choices are exactly the enabled location providers, in the same order.
        assertEquals(lm.getProviders(true), Arrays.asList((Object[]) provider.getEntryValues()));

        ((ListPreference) screen.findPreference("SystemPreferenceType")).setValue("2");
        ((CheckBoxPreference) screen.findPreference("isSoundEnabledCheckBox")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("isODOResetEnabled")).setChecked(false);
        ((EditTextPreference) screen.findPreference("GPSPreferenceWEditText")).setText("1.2");
        // Closing the preferences screen, then pausing and resuming the main screen, makes it pick
        // up the new settings.
        pc.pause().stop().destroy();

        c.pause().resume();
        // W is shown with three decimals, so 1.2 becomes 1.200.
        assertEquals("1.200", text(main, R.id.textViewW));
        assertEquals(R.drawable.soundoff, shadowOf(((ImageView) main.findViewById(R.id.imageViewSound)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.resetoff, shadowOf(((ImageView) main.findViewById(R.id.imageViewReset)).getDrawable()).getCreatedFromResId());
        Location fix = new Location("gps");
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setSpeed(10);
        shadowOf(lm).simulateLocation(fix);
        idle();
        // The fix's 10 m/s shows as 22, matching miles per hour (10 × 3600 / 1609.344 ≈ 22.4)
        // after the unit preference change.
        assertEquals("22", text(main, R.id.textViewSpeedGPS));
    }

    @Test
    public void commentOpensMarketLinkOrSaysNoClients() {
        RallyLite main = start();
        pick(main, R.id.CommentItem);
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://market.android.com/details?id=com.eltevo.mobile.rallylite"), link.getData());

        // With checkActivities on, starting an intent no app resolves throws, and the menu item
        // must answer with a toast.
        shadowOf(app()).checkActivities(true);
        pick(main, R.id.CommentItem);
        assertEquals("No app to open this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTextThroughChooserOrSaysNoClients() {
        RallyLite main = start();
        pick(main, R.id.ShareItem);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.strShareBody), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(app()).checkActivities(true);
        pick(main, R.id.ShareItem);
        assertEquals("No app to open this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceItemShowsLicence() {
        RallyLite main = start();
        pick(main, R.id.LicenseItem);
        assertEquals("Licence", shadowOf(dialog()).getTitle());
        assertNotNull(dialog().findViewById(R.id.bntLicenseAgree));
    }

    @Test
    public void helpItemShowsHelpPage() throws Exception {
        RallyLite main = start();
        pick(main, R.id.HelpItem);
        WebView page = dialog().findViewById(R.id.WebViewHelp);
        // The help dialog loads help-pt.html from assets, and that asset must not be empty.
        assertEquals("file:///android_asset/help-pt.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(app().getAssets().open("help-pt.html").read() > 0);
    }

    @Test
    public void debugLogIsWrittenAndClosed() throws Exception {
        // Debug logging is switched on before start, so the log opens with the activity and
        // destroy closes it.
        settings().edit().putBoolean("DebugPreferenceEnable", true).commit();
        RallyLite main = start();
        pick(main, R.id.RaceClockItem);
        c.pause().stop().destroy();
        String log = new String(Files.readAllBytes(new File(home(), "MobileRally.log").toPath()), StandardCharsets.UTF_8);
        // The log begins with OPENED, records the clock call and ends with CLOSED once the
        // activity is destroyed.
        assertTrue(log, log.startsWith("OPENED") && log.contains("++ setClock ++") && log.endsWith("CLOSED\n"));
        // The setting is turned off again, and a fresh main screen is put in c because the @After
        // close pauses and destroys whatever c holds.
        settings().edit().putBoolean("DebugPreferenceEnable", false).commit();
        c = main();
    }

    @Test
    public void airplaneModeOnAtStartOffAtClose() throws Exception {
        settings().edit().putBoolean("NavigationPreferenceAirPlane", true).commit();
        RallyLite main = start();
        RaceTest.open(main, race("race.trc", "V001;0.000;1.000;36;00:00:00", "V002;1.000;2.000;36;00:10:00"));
        answer(alert(), DialogInterface.BUTTON_NEUTRAL);
        pick(main, R.id.RaceStartItem);
        // Each default passed is the opposite of the expected value, so an absent setting fails
        // the check.
        assertEquals(1, Settings.System.getInt(main.getContentResolver(), "airplane_mode_on", 0));
        pick(main, R.id.RaceCloseItem);
        assertEquals(0, Settings.System.getInt(main.getContentResolver(), "airplane_mode_on", 1));
    }
}
