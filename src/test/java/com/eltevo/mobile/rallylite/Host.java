package com.eltevo.mobile.rallylite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests do as the user and as the host (Robolectric) around the app's activities. */
final class Host {
    private static final Map<Activity, Menu> menus = new HashMap<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's home folder, external storage/MobileRally/. */
    static File home() {
        return new File(Environment.getExternalStorageDirectory(), "MobileRally");
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The host's media player knows the app's sounds, as a device's does. */
    static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The main screen as the ad screen starts it, with the licence agreed to when it asks. */
    static ActivityController<RallyLite> main() {
        media();
        ActivityController<RallyLite> c = Robolectric.buildActivity(RallyLite.class).setup();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.bntLicenseAgree) != null) {
                tap(d, R.id.bntLicenseAgree);
            }
        }
        menu(c.get());
        return c;
    }

    /** The options menu, built and wired to the activity as the window does. */
    static Menu menu(Activity a) {
        MenuBuilder m = new MenuBuilder(a);
        m.setCallback(new MenuBuilder.Callback() {
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        menus.put(a, m);
        return m;
    }

    /** Taps a menu item; a disabled one can't be tapped. */
    static void pick(Activity a, int id) {
        assertTrue("menu item enabled", menus.get(a).performIdentifierAction(id, 0));
        idle();
    }

    static boolean enabled(Activity a, int id) {
        return menus.get(a).findItem(id).isEnabled();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass (the app's clock thread reads it), then runs what it posted. */
    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Lets ms of real time pass, then at least one tick of the app's clock thread run. */
    static void tick(long ms) {
        try {
            Thread.sleep(ms);
            for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static void answer(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for an activity started from a background thread. */
    static Intent startedWithin(long ms) {
        long end = System.currentTimeMillis() + ms;
        Intent i;
        while ((i = started()) == null && System.currentTimeMillis() < end) {
            pause(50);
        }
        return i;
    }

    /** Writes a race file in the home folder: the "Trc" header, then the given track lines. */
    static File race(String name, String... tracks) throws IOException {
        home().mkdirs();
        File f = new File(home(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("Trc;Ki;Kf;Speed;Start\n");
            for (String t : tracks) {
                w.write(t + "\n");
            }
        }
        return f;
    }
}
