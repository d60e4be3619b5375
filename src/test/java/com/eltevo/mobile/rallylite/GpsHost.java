package com.eltevo.mobile.rallylite;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The test host's location service: at sdk 35 Robolectric refuses GpsStatus listeners, which a
 * device keeps for apps that target 30 or less, as this one does. It keeps them and reports the
 * satellites a test sets.
 */
@Implements(LocationManager.class)
public class GpsHost extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return listeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(satellites, 0);
    }

    /** Reports satellites to the listeners, the given number of them used in the fix. */
    void satellites(int used, int seen) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (int i = 0; i < seen; i++) {
            b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 45, 90, true, true, i < used, false, 0, false, 0);
        }
        satellites = b.build();
        for (GpsStatus.Listener l : new ArrayList<>(listeners)) {
            l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
