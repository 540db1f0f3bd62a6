/*
 * Reuses FontSizeSetting's screen setup, loading its own preference XML through settingXml. It
 * replaces only the change handler, so the typed text becomes a colour int before it is saved.
 */
package com.mileno.settings;

import android.graphics.Color;
import android.preference.Preference;

import com.mileno.ziplock.R;

/**
 * The colour of each text on the lock screen, typed as #RRGGBB or #AARRGGBB and saved through
 * Util as an int under the preference's key (time_color, am_color, ...), which LockScreen reads.
 */
public class FontColorSetting extends FontSizeSetting {

	@Override
	protected int settingXml() {
		return R.xml.fontcolor_setting;
	}

	// A colour that does not parse is refused, and nothing is saved.
	@Override
	public boolean onPreferenceChange(Preference pref, Object objVal) {
		int color;
		try {
			// For example "#80FF0000" gives a half-transparent red int; an unknown or malformed
			// string throws and lands in the catch.
			color = Color.parseColor(String.valueOf(objVal));
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
			// Returning false also stops the preference from keeping the rejected text.
			return false;
		}
		util.saveValue(pref.getKey(), color);
		return true;
	}
}
