package com.eltevo.mobile.rallylite;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Tests that run from the main screen, which each test closes again (its clock thread stops). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsHost.class)
public abstract class MainScreen {
    protected ActivityController<RallyLite> c;

    @After
    public void close() {
        c.pause().stop().destroy();
    }

    protected RallyLite start() {
        c = Host.main();
        return c.get();
    }
}
