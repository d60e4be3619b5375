/*
 * Shows the app's settings screen from R.xml.preferences and keeps the log-time setting enabled
 * only while a logging type other than the first is chosen. It also fills the GPS provider list
 * with the location providers currently enabled on the device.
 */
package com.eltevo.mobile.rallylite;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.List;

public class Preferences extends PreferenceActivity {

	private SharedPreferences settings;
	private ListPreference LogList;
	private ListPreference TimeLogList;
	private ListPreference LocationProvider;
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // With readAgain set to false, defaults from the XML are applied only the first time, so
        // values the user has already saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        LogList = (ListPreference) findPreference("NavigationPreferenceLogTypeList");
        TimeLogList = (ListPreference) findPreference("NavigationPreferenceLogTime");
        LocationProvider = (ListPreference) findPreference("GPSPreferenceProvider");
        
        // Sets the starting state to match the listener below: when the stored log type is "0",
        // the log-time choice is greyed out.
        if (settings.getString("NavigationPreferenceLogTypeList", "0").equals("0")) {
            TimeLogList.setEnabled(false);
        }

        LogList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String val = newValue.toString();
                int index = LogList.findIndexOfValue(val);
                
                // findIndexOfValue returns the entry's position, so choosing the first entry
                // disables the log time. Returning true lets the new value be saved.
                if (index == 0) {
                	TimeLogList.setEnabled(false);
                } else {
                	TimeLogList.setEnabled(true);
                }
                
                return true;
            }
        });    
        
        List<String> providers = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        CharSequence[] cs = providers.toArray(new CharSequence[providers.size()]);
        // Provider names serve as both labels and stored values, so the saved setting is a
        // provider name such as gps.
        LocationProvider.setEntries(cs);
        LocationProvider.setEntryValues(cs);
    }
}
