/*
 * Runs the lock screen's settings screen. On creation it loads the preference layout, looks up
 * each entry by key, shows the values stored through Util, and routes every change back to Util
 * through onPreferenceChange. Some entries open other activities when clicked. Picking a
 * background image goes through a content picker and then a crop activity before the cropped Uri
 * is saved. A custom font is saved only if Typeface can load it. Two toggles enable or disable
 * dependent entries, both at startup and when they change, and resetService restarts the lock
 * service when a shared state flag equals 1.
 */
package com.mileno.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.mileno.CropImage.CropImage;
import com.mileno.HomeWidzard.HomeWizard;
import com.mileno.util.Util;
import com.mileno.ziplock.MyLockService;
import com.mileno.ziplock.R;

/**
 * Acts as the change listener for most entries, so one onPreferenceChange method handles all of
 * them by switching on the preference key.
 */
public class MainSetting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	CheckBoxPreference display_carrier;
	CheckBoxPreference display_time;
	CheckBoxPreference display_date;
    CheckBoxPreference display_status;
	CheckBoxPreference display_statusbar;
	ListPreference unlock_anim;
	Preference font_size, font_color, block_home_key_setting,
			background_setting;
	ListPreference font_style;
	CheckBoxPreference unlock_vibrate;
	CheckBoxPreference always_display_battery;
	CheckBoxPreference display_music_control;
	ListPreference music_control;
	CheckBoxPreference lock_sound;
	ListPreference custom_timeout;
	ListPreference date_format;
	ListPreference zip_background_setting;
	CheckBoxPreference invisible_all_message;
	CheckBoxPreference use_system_security_lock;
	ListPreference fix_double_lock_issue;
	/**
	 * Shared settings store that both reads and writes go through; it is assigned in onCreate
	 * before initView uses it.
	 */
	Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because findPreference can only find entries that this layout
		// has already added.
		addPreferencesFromResource(R.xml.main_setting);
		// Assigned before initView because initView reads stored values through util right away.
		util = Util.getInstance(this);
		initView();
	}

	/**
	 * Each key must match an entry in the layout, and each cast must match that entry's type, or
	 * the lookups and listener registrations here fail.
	 */
	private void initView() {
		font_size = findPreference("font_size");
		font_color = findPreference("font_color");
		background_setting = findPreference("background_setting");
		display_carrier = (CheckBoxPreference) findPreference("display_carrier");
		display_statusbar = (CheckBoxPreference) findPreference("display_statusbar");
		unlock_anim = (ListPreference) findPreference("unlock_anim");
		font_style = (ListPreference) findPreference("font_style");
		zip_background_setting = (ListPreference) findPreference("zip_background_setting");
		date_format = (ListPreference) findPreference("date_format");
		unlock_vibrate = (CheckBoxPreference) findPreference("unlock_vibrate");
		invisible_all_message = (CheckBoxPreference) findPreference("invisible_all_message");
		always_display_battery = (CheckBoxPreference) findPreference("always_display_battery");
		display_music_control = (CheckBoxPreference) findPreference("display_music_control");
		music_control = (ListPreference) findPreference("music_control");
		lock_sound = (CheckBoxPreference) findPreference("lock_sound");
		custom_timeout = (ListPreference) findPreference("custom_timeout");
		block_home_key_setting = findPreference("block_home_key_setting");
		// Registering the listener routes each of these entries' changes to onPreferenceChange,
		// which saves the new value through util.
		custom_timeout.setOnPreferenceChangeListener(this);
		lock_sound.setOnPreferenceChangeListener(this);
		display_time = (CheckBoxPreference) findPreference("display_time");
		display_time.setOnPreferenceChangeListener(this);
		display_date = (CheckBoxPreference) findPreference("display_date");
		display_date.setOnPreferenceChangeListener(this);
        display_status = (CheckBoxPreference) findPreference("display_status");
		display_status.setOnPreferenceChangeListener(this);
		music_control.setOnPreferenceChangeListener(this);
		display_music_control.setOnPreferenceChangeListener(this);
		always_display_battery.setOnPreferenceChangeListener(this);
		unlock_vibrate.setOnPreferenceChangeListener(this);
		invisible_all_message.setOnPreferenceChangeListener(this);
		background_setting.setOnPreferenceChangeListener(this);
		display_carrier.setOnPreferenceChangeListener(this);
		display_statusbar.setOnPreferenceChangeListener(this);
		unlock_anim.setOnPreferenceChangeListener(this);
		font_style.setOnPreferenceChangeListener(this);
		zip_background_setting.setOnPreferenceChangeListener(this);
		date_format.setOnPreferenceChangeListener(this);
		use_system_security_lock = (CheckBoxPreference) findPreference("use_system_security_lock");
		use_system_security_lock.setOnPreferenceChangeListener(this);
		fix_double_lock_issue = (ListPreference) findPreference("fix_double_lock_issue");
		fix_double_lock_issue.setOnPreferenceChangeListener(this);
		// Each if/else copies a stored flag into its checkbox. The second argument is the default
		// used when nothing is stored, for example true for display_carrier and false for
		// always_display_battery.
		if (util.getValue("display_carrier", true))
			display_carrier.setChecked(true);
		else
			display_carrier.setChecked(false);
		if (util.getValue("display_statusbar", true))
			display_statusbar.setChecked(true);
		else
			display_statusbar.setChecked(false);
		if (util.getValue("unlock_vibrate", true))
			unlock_vibrate.setChecked(true);
		else
			unlock_vibrate.setChecked(false);
		if (util.getValue("always_display_battery", false))
			always_display_battery.setChecked(true);
		else
			always_display_battery.setChecked(false);
		if (util.getValue("display_music_control", true))
			display_music_control.setChecked(true);
		else
			display_music_control.setChecked(false);

		if (util.getValue("display_time", true))
			display_time.setChecked(true);
		else
			display_time.setChecked(false);

		if (util.getValue("display_date", true))
			display_date.setChecked(true);
		else
			display_date.setChecked(false);

        if (util.getValue("display_status", true))
			display_status.setChecked(true);
		else
			display_status.setChecked(false);

		// While all messages are hidden, the time, date, status and carrier entries are disabled.
		// The invisible_all_message branch of onPreferenceChange applies the same rule, so the two
		// places must stay in step.
		if (util.getValue("invisible_all_message", false)) {
			invisible_all_message.setChecked(true);
            display_time.setEnabled(false);
			display_date.setEnabled(false);
            display_status.setEnabled(false);
            display_carrier.setEnabled(false);

		} else {
			invisible_all_message.setChecked(false);
			display_time.setEnabled(true);
			display_date.setEnabled(true);
            display_status.setEnabled(true);
            display_carrier.setEnabled(true);

		}
		if (util.getValue("lock_sound", true))
			lock_sound.setChecked(true);
		else
			lock_sound.setChecked(false);

		// Using the system security lock disables fix_double_lock_issue, which matches the
		// use_system_security_lock branch in onPreferenceChange.
		if (util.getValue("use_system_security_lock", false)) {
			use_system_security_lock.setChecked(true);
			fix_double_lock_issue.setEnabled(false);
		} else {
			use_system_security_lock.setChecked(false);
			fix_double_lock_issue.setEnabled(true);
		}
		// These five entries are disabled no matter what is stored, so users cannot change them on
		// this screen.
		font_style.setEnabled(false);
		zip_background_setting.setEnabled(false);
		background_setting.setEnabled(false);
		unlock_anim.setEnabled(false);
		date_format.setEnabled(false);
	}

	/**
	 * Matches the clicked entry by object identity against the three entries that open their own
	 * activities. Any other click falls through with no action here.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Intent i;
		if (preference == font_size) {
			i = new Intent();
			i.setClass(this, FontSizeSetting.class);
			startActivity(i);

		} else if (preference == font_color) {
			i = new Intent();
			i.setClass(this, FontColorSetting.class);
			startActivity(i);

		} else if (preference == block_home_key_setting) {
			i = new Intent();
			i.setClass(this, HomeWizard.class);
			startActivity(i);
		}
		// Returning false leaves the click to the framework's default handling, which toggles
		// checkboxes and opens list dialogs.
		return false;
	}

    /**
     * Request codes that tell onActivityResult which of the three started activities is returning.
     */
    static final int REQUEST_SELEC_BACKGROUND = 101;
    static final int REQUEST_CROP_IMG = 102;
	static final int REQUEST_SELECT_FONT = 103;

	/**
	 * Results that are cancelled or carry an unknown code are ignored. The background flow has two
	 * steps: the picker result starts the crop activity, and the crop result is what gets saved.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (requestCode == REQUEST_SELEC_BACKGROUND
				&& resultCode == RESULT_OK) {
			try {
				// If the result intent is null, the exception reaches the catch and shows the
				// FAILED toast instead of starting the crop.
				Uri selectedImageUri = imageReturnedIntent.getData();
				Bundle extras = new Bundle();
				Intent intent = new Intent();
				intent.setData(selectedImageUri);
				intent.setClass(MainSetting.this, CropImage.class);
				intent.putExtras(extras);
				startActivityForResult(intent, REQUEST_CROP_IMG);
			} catch (Exception e) {
				Toast.makeText(this, "FAILED!", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CROP_IMG
				&& resultCode == RESULT_OK) {
			try {
				// A null intent or a null Uri throws at this point, so nothing is saved and the
				// FAILED toast is shown.
				Uri selectedImageUri = imageReturnedIntent.getData();
				// Stores the cropped image's Uri as a string under the same key that
				// onPreferenceChange sets to "0" for the default background.
				util.saveValue("background_setting", selectedImageUri.toString());
			} catch (Exception e) {
				Toast.makeText(this, "FAILED!", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == REQUEST_SELECT_FONT
				&& resultCode == RESULT_OK) {
			String customFontPath;
			try {
				Uri selectedFontUri = imageReturnedIntent.getData();
				customFontPath = selectedFontUri.toString().replace(
						"file://", "");
				// Verify the file is a loadable font before storing it
				Typeface.createFromFile(customFontPath);

			} catch (Exception e) {
				Toast.makeText(this, R.string.not_support_font,
						Toast.LENGTH_SHORT).show();
				// Returning here ensures neither key is written when the font cannot be loaded.
				return;
			}
			// The value 5 marks a custom font, the same value that makes onPreferenceChange open
			// the font picker. It is saved together with the path that the font is read from.
			util.saveValue("font_style", 5);
			util.saveValue("custom_font", customFontPath);
		}
	}

	/**
	 * Restarts MyLockService only when pref_state in the mylockscreen_pref file equals 1, by
	 * stopping it and then starting it again.
	 */
	public void resetService() {
		SharedPreferences settings = getSharedPreferences(
				"mylockscreen_pref", MODE_PRIVATE);
		// The default of 2 means a missing pref_state never triggers a restart.
		int mState = settings.getInt("pref_state", 2);

		if (mState == 1) {
			Intent mLockService = new Intent(this, MyLockService.class);
			stopService(mLockService);
			startService(mLockService);

		}

	}

	// Called before the preference's state changes, so checkbox values are
	// stored as the inverse of their current checked state.
	@Override
	public boolean onPreferenceChange(Preference pref, Object objVal) {
		// Selects the branch by key. Keys that match no branch are still accepted, because the
		// method returns true at the end.
		String key = pref.getKey();
		Intent intent;
		int intVal = 0;
		if (key.equals("background_setting")) {
			// "0" saves the default background directly. Any other choice opens an image picker
			// instead, and the value is saved later by onActivityResult after cropping.
			if ("0".equals(objVal))
				util.saveValue("background_setting", "0");
			else {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_SELEC_BACKGROUND);
			}

		} else if (key.equals("display_carrier")) {
			util.saveValue("display_carrier", !display_carrier.isChecked());

		} else if (key.equals("unlock_anim")) {
			// List entry values arrive as strings and are parsed to int. A value that is not
			// numeric throws a NumberFormatException here.
			util.saveValue("unlock_anim", Integer.parseInt(String.valueOf(objVal)));

		} else if (key.equals("display_statusbar")) {
			util.saveValue("display_statusbar", !display_statusbar.isChecked());

		} else if (key.equals("font_style")) {
			intVal = Integer.parseInt(String.valueOf(objVal));
			// Choosing 5 stores nothing yet; the font is saved only after onActivityResult
			// validates the picked file. If no app can handle the request, a toast asks the user
			// to install a file manager.
			if (intVal == 5) {
				intent = new Intent();
				intent.setType("application/octet-stream");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				try {
					startActivityForResult(intent, REQUEST_SELECT_FONT);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.install_filemanager,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				util.saveValue("font_style", intVal);
			}

		} else if (key.equals("unlock_vibrate")) {
			util.saveValue("unlock_vibrate", !unlock_vibrate.isChecked());

		} else if (key.equals("always_display_battery")) {
			util.saveValue("always_display_battery", !always_display_battery.isChecked());

		} else if (key.equals("date_format")) {
			util.saveValue("date_format", String.valueOf(objVal));

		} else if (key.equals("display_music_control")) {
			util.saveValue("display_music_control", !display_music_control.isChecked());

		} else if (key.equals("invisible_all_message")) {
			// temp is the inverse of the current checked state, meaning the state the checkbox is
			// about to take.
			boolean temp = false;
			if (invisible_all_message.isChecked())
				temp = false;
			else
				temp = true;

			util.saveValue("invisible_all_message", temp);

			if (temp == true) {
				display_time.setEnabled(false);
				display_date.setEnabled(false);
                display_status.setEnabled(false);
				display_carrier.setEnabled(false);
			} else {
				display_time.setEnabled(true);
				display_date.setEnabled(true);
                display_status.setEnabled(true);
				display_carrier.setEnabled(true);
			}

		} else if (key.equals("music_control")) {
			// Maps list positions 0 to 3 onto the stored codes 2000 to 2003; for example, "2" is
			// saved as 2002. Any other position saves nothing.
			int tmpint = Integer.parseInt(String.valueOf(objVal));
			if (tmpint == 0) {
				util.saveValue("music_control", 2000);
			} else if (tmpint == 1) {
				util.saveValue("music_control", 2001);
			} else if (tmpint == 2) {
				util.saveValue("music_control", 2002);
			} else if (tmpint == 3) {
				util.saveValue("music_control", 2003);
			}

		} else if (key.equals("display_time")) {
			util.saveValue("display_time", !display_time.isChecked());

		} else if (key.equals("display_date")) {
			util.saveValue("display_date", !display_date.isChecked());
            
        } else if (key.equals("display_status")) {
			util.saveValue("display_status", !display_status.isChecked());

		} else if (key.equals("lock_sound")) {
			util.saveValue("lock_sound", !lock_sound.isChecked());

		} else if (key.equals("custom_timeout")) {
			// The timeout choice is stored as an int parsed from the list value.
			int temp = Integer.parseInt(String.valueOf(objVal));
			util.saveValue("custom_timeout", temp);

		}else if (key.equals("delay_lock")) {
			int temp = Integer.parseInt(String.valueOf(objVal));
			util.saveValue("delay_lock", temp);

		} else if (key.equals("zip_background_setting")) {
			int temp = Integer.parseInt(String.valueOf(objVal));
			// The background choice is stored as an int, unlike background_setting, which stores a
			// string.
			util.saveValue("zip_background_setting", temp);

		} else if (key.equals("use_system_security_lock")) {
			// Restarts the lock service when pref_state equals 1, then stores the inverted flag
			// and updates whether fix_double_lock_issue is enabled.
			resetService();
			boolean temp = false;
			if (use_system_security_lock.isChecked())
				temp = false;
			else
				temp = true;

			util.saveValue("use_system_security_lock", temp);
			if (temp == true) {
				fix_double_lock_issue.setEnabled(false);
			} else {
				fix_double_lock_issue.setEnabled(true);
			}

		} else if (key.equals("fix_double_lock_issue")) {
			int temp = Integer.parseInt(String.valueOf(objVal));
			// Restarts the lock service when pref_state equals 1 and then saves the parsed choice.
			resetService();
			util.saveValue("fix_double_lock_issue", temp);
		}
		// Accepting every change lets the framework update each widget to its new value, which is
		// why the checkbox branches save the inverse of isChecked.
		return true;
	}
}
