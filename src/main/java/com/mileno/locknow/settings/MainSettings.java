/*
 * Preference screen for the lock features. It loads an XML layout, registers itself as change
 * listener on four preferences, and seeds both checkboxes from Util. On each change, it applies
 * the side effect (the top notification, or BlockLockscreenService) and stores the value through
 * Util. Returning true lets each preference accept its new value.
 */
package com.mileno.locknow.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mileno.locknow.util.Util;
import com.mileno.ziplock.R;

public class MainSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private CheckBoxPreference display_notification;
	private CheckBoxPreference block_system_lockscreen;

    private Util util;
	
	ListPreference lockscreen_anim;
	ListPreference lockscreen_anim_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.locknow_main_setting);
		util = new Util(this);
		initView();
	}
	
	private void initView() {
		display_notification = (CheckBoxPreference)findPreference("display_notification");
        display_notification.setOnPreferenceChangeListener(this);
        
		block_system_lockscreen = (CheckBoxPreference)findPreference("block_system_lockscreen");
        block_system_lockscreen.setOnPreferenceChangeListener(this);
        
        lockscreen_anim = (ListPreference)findPreference("lockscreen_anim");
        lockscreen_anim.setOnPreferenceChangeListener(this);
        
        lockscreen_anim_time = (ListPreference)findPreference("lockscreen_anim_time");
        lockscreen_anim_time.setOnPreferenceChangeListener(this);
        

        // The checkboxes are set from Util's saved state, not only from the preferences' own
        // stored values.
        if(util.isDisplayNotification()) {
        	display_notification.setChecked(true);
        } else {
        	display_notification.setChecked(false);
        }
        
        if(util.isBlockSystemLockscreen()) {
        	block_system_lockscreen.setChecked(true);
        } else {
        	block_system_lockscreen.setChecked(false);
        }
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object objVal) {
		boolean val = false;
			String key = pref.getKey();
			
			if(key.equals("display_notification")) {
				// The listener runs before the checkbox updates, so isChecked still holds the old
				// state and its negation is the new one. Example: clicking an unchecked box gives
				// isChecked false, so val is true and the notification is added.
				val = !display_notification.isChecked();
				if(val) {
					util.addTopNotification();
				} else {
					util.cancelTopNotification();
				}
				// The choice is saved after its side effect has been applied.
				util.saveDisplayNotification(val);
			} else if(key.equals("block_system_lockscreen")) {
				val = !block_system_lockscreen.isChecked();
				Intent blockScreen = new Intent(MainSettings.this,BlockLockscreenService.class);
				if(val) {
					this.startService(blockScreen);
				} else {
					this.stopService(blockScreen);
				}
				util.saveBlockSystemLockscreen(val);
			} else if(key.equals("lockscreen_anim") || key.equals("lockscreen_anim_time")) {
				// ListPreference values arrive as strings. Example: "3" becomes 3, which
				// LockActivity maps to push_left_in. A non-numeric entry would throw
				// NumberFormatException.
				int i = Integer.parseInt(String.valueOf(objVal));
				util.saveValue(key, i);
			}

		return true;
	}
}
