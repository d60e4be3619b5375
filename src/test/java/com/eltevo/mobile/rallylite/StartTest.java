/*
 * Checks how the app starts in Robolectric: the launcher opens the splash, which hands on to the
 * ads screen and then the main screen. The tests also cover the choice of ad image, the licence
 * prompt and the quit prompt. Each handover is read as the next started activity intent, and that
 * intent builds the next screen.
 */
package com.eltevo.mobile.rallylite;

import static com.eltevo.mobile.rallylite.Host.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsHost.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenDownloadedAdThenTickingMainScreen() throws Exception {
        media();
        home().mkdirs();
        // A 7 × 5 PNG saved as imageAds.png in the home folder is the downloaded ad, and its width
        // of 7 identifies it on the ads screen.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(home(), "imageAds.png"));

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Backing out of the splash and destroying it must cancel its handover, so nothing starts
        // within 2.5 s.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertNull(startedWithin(2500));
        // A fresh splash left alone starts the ads screen within 4 s.
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent toAds = startedWithin(4000);
        assertEquals(AdsScreen.class.getName(), toAds.getComponent().getClassName());

        AdsScreen ads = Robolectric.buildActivity(AdsScreen.class, toAds).setup().get();
        ImageView ad = ads.findViewById(R.id.ImageViewAds);
        assertEquals(7, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        Intent toMain = startedWithin(5000);
        assertEquals(RallyLite.class.getName(), toMain.getComponent().getClassName());

        ActivityController<RallyLite> c = Robolectric.buildActivity(RallyLite.class, toMain).setup();
        RallyLite main = c.get();
        menu(main);
        // The clock shows HH:MM:SS and changes from one second to the next.
        tick(1000);
        String first = text(main, R.id.textViewClock);
        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
        tick(1000);
        assertNotEquals(first, text(main, R.id.textViewClock));
        // With no race loaded, Open is on and Start is off.
        assertTrue(enabled(main, R.id.RaceOpenItem));
        assertFalse(enabled(main, R.id.RaceStartItem));
        c.pause().stop().destroy();
    }

    @Test
    public void adScreenShowsBundledAdWithoutDownloadedOne() {
        home().mkdirs();
        // Without an imageAds.png, the ads screen shows the bundled ads drawable.
        AdsScreen ads = Robolectric.buildActivity(AdsScreen.class).setup().get();
        ImageView ad = ads.findViewById(R.id.ImageViewAds);
        assertEquals(R.drawable.ads, org.robolectric.Shadows.shadowOf(ad.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void licenceOnFirstRunNotAgreeClosesAgreeIsRemembered() {
        media();
        ActivityController<RallyLite> first = Robolectric.buildActivity(RallyLite.class).setup();
        // Not agreeing finishes the screen.
        tap(dialog(), R.id.bntLicenseNotAgree);
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // Clearing Robolectric's dialog record keeps the next lookup from returning the previous
        // run's dialog.
        ShadowDialog.reset();
        ActivityController<RallyLite> second = Robolectric.buildActivity(RallyLite.class).setup();
        android.app.Dialog licence = dialog();
        // Agreeing closes the dialog and keeps the screen open. On the third start no licence
        // appears at all, so the answer is stored.
        tap(licence, R.id.bntLicenseAgree);
        assertFalse(licence.isShowing());
        assertFalse(second.get().isFinishing());
        second.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<RallyLite> third = Robolectric.buildActivity(RallyLite.class).setup();
        assertNull(dialog());
        third.pause().stop().destroy();
    }

    @Test
    public void backKeyAsksToQuit() {
        ActivityController<RallyLite> c = main();
        RallyLite a = c.get();
        // The back key is consumed and opens a quit prompt. No keeps the screen, and Yes finishes
        // it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        answer(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
