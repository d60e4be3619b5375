/*
 * Runs the launcher path once with native graphics in a 360×640 dp window and writes each screen
 * to a PNG. Each step waits for the next started activity and builds it from that intent, so every
 * screen gets what the previous one sent.
 */
package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric from its launcher entry, as Android does, lets the splash and ad
 * screens hand on to the main screen, writes a PNG of each screen to target/ and prints the main
 * screen's readouts. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsHost.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        media();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        shot(Robolectric.buildActivity(SplashScreen.class, launch).setup().get(), "splash");
        // The splash has to hand on within 4 s and the ads screen within 5 s.
        Intent next = startedWithin(4000);
        shot(Robolectric.buildActivity(AdsScreen.class, next).setup().get(), "ads");
        next = startedWithin(5000);
        RallyLite main = Robolectric.buildActivity(RallyLite.class, next).setup().get();
        // The licence dialog appears only until it is agreed to, so when present it is captured
        // and then accepted.
        if (dialog() != null && dialog().findViewById(R.id.bntLicenseAgree) != null) {
            shot(dialog().getWindow().getDecorView(), "licence");
            tap(dialog(), R.id.bntLicenseAgree);
        }
        // Gives the clock time to tick before the main screen is captured.
        pause(1500);
        shot(main, "main");
        int[] readouts = { R.id.textViewClock, R.id.textViewRaceStartTime, R.id.textViewChronometer,
                R.id.textViewTrack, R.id.textViewType, R.id.textViewKf, R.id.textViewTrackTime,
                R.id.textViewOdometroIdeal, R.id.textViewOdometroGPS, R.id.textViewSpeedCAL,
                R.id.textViewSpeedGPS, R.id.textViewDelay, R.id.textViewRemainTrackTime,
                R.id.textViewRemainDistance, R.id.textViewW, R.id.textViewSateliteInfo };
        for (int id : readouts) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + text(main, id));
        }
    }

    private static void shot(Activity a, String name) throws Exception {
        shot(a.getWindow().getDecorView(), name);
    }

    private static void shot(View v, String name) throws Exception {
        // Idles first so pending layout and posted work are done before drawing.
        idle();
        // createBitmap rejects a zero width or height, so a view not yet laid out still gives a 1
        // × 1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, which under Maven is the project folder.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen-" + name + ".png");
    }
}
