/*
 * Builds a preference screen from the XML that settingXml names and makes itself the change
 * listener of each preference on it, so every edit goes through onPreferenceChange and is copied
 * into Util as an int. Subclasses change the screen by overriding settingXml, and they may replace
 * the handler.
 */
package com.mileno.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.mileno.util.Util;
import com.mileno.ziplock.R;

/**
 * The size of each text on the lock screen, saved through Util as an int under the preference's
 * key (time_size, am_size, date_size, status_size, carrier_size), which LockScreen reads.
 */
public class FontSizeSetting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// settingXml is called here, during onCreate, so an override takes effect before any
		// listener is attached.
		addPreferencesFromResource(settingXml());
		util = Util.getInstance(this);
		PreferenceScreen screen = getPreferenceScreen();
		// Only the screen's direct children get the listener; a preference nested inside a
		// category would not.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			screen.getPreference(i).setOnPreferenceChangeListener(this);
		}
	}

	protected int settingXml() {
		return R.xml.fontsize_setting;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object objVal) {
		// A typed "48" is stored as the int 48; returning true lets the preference keep its own
		// string copy as well.
		util.saveValue(pref.getKey(), Integer.parseInt(String.valueOf(objVal)));
		return true;
	}
}
