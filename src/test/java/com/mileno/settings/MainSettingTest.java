/*
 * Robolectric tests that work MainSetting's preferences as a user would, then check what Util has
 * stored and what the screens that read those values show. setUp calls UtilReset.reset() before
 * taking the Util instance. The three helpers act on any PreferenceActivity: click taps a
 * preference, choose hands a value to its change listener, and nextStarted reports which activity
 * a tap opened. Rebuilding an activity shows that a state is read back from storage and not kept
 * only in memory.
 */
package com.mileno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.mileno.HomeWidzard.HomeWizard;
import com.mileno.UtilReset;
import com.mileno.util.Util;
import com.mileno.ziplock.MyLockService;
import com.mileno.ziplock.R;
import com.mileno.ziplock.ZipperLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {

	/**
	 * Util instance of the test application, used to read what the screens saved.
	 */
	Util util;

	@Before
	public void setUp() throws Exception {
		UtilReset.reset();
		// Taken after the reset, so every test reads through the instance that exists after
		// UtilReset.reset().
		util = Util.getInstance(RuntimeEnvironment.getApplication());
	}

	private void click(PreferenceActivity activity, String key) {
		// Clicking with the preference screen follows the path of a tap: a CheckBoxPreference
		// toggles and saves, and other preferences run their click handling or intent.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	// a choice in a list's dialog reaches the screen through the preference's change listener
	private boolean choose(PreferenceActivity activity, String key, String value) {
		Preference pref = activity.findPreference(key);
		// The listener's return value is the verdict: true means the value was accepted.
		return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}

	private String nextStarted(PreferenceActivity activity) {
		// getNextStartedActivity removes the activity from the shadow's queue, so each call uses
		// up one start and the calls must follow the order of the clicks.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aCheckboxIsSavedAsItsNewValueAndShownSoAgain() {
		MainSetting setting = Robolectric.setupActivity(MainSetting.class);
		// The box starts checked, and the saved value is read with default true, so a false result
		// proves the click wrote the value.
		assertTrue(((CheckBoxPreference) setting.findPreference("unlock_vibrate")).isChecked());
		click(setting, "unlock_vibrate");
		assertFalse(util.getValue("unlock_vibrate", true));

		// A newly built screen still shows it unchecked, so the checkbox is loaded from storage.
		setting = Robolectric.setupActivity(MainSetting.class);
		assertFalse(((CheckBoxPreference) setting.findPreference("unlock_vibrate")).isChecked());
	}

	@Test
	public void hidingAllTextsAndTheSecurityLockGreyOutTheirDependents() {
		// Writes pref_state 1, the value MainActivity stores when the lock is switched on, before
		// the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("mylockscreen_pref", Context.MODE_PRIVATE)
				.edit().putInt("pref_state", 1).commit();
		MainSetting setting = Robolectric.setupActivity(MainSetting.class);
		String[] texts = {"display_time", "display_date", "display_status", "display_carrier"};
		// One click hides the texts and disables the four dependents; the second click at the loop
		// below enables them again.
		click(setting, "invisible_all_message");
		assertTrue(util.getValue("invisible_all_message", false));
		for (String key : texts) {
			assertFalse(setting.findPreference(key).isEnabled());
		}
		click(setting, "invisible_all_message");
		for (String key : texts) {
			assertTrue(setting.findPreference(key).isEnabled());
		}

		click(setting, "use_system_security_lock");
		assertTrue(util.getValue("use_system_security_lock", false));
		// With the system security lock on, the double-lock fix can no longer be changed.
		assertFalse(setting.findPreference("fix_double_lock_issue").isEnabled());
		// the lock service reads it, so it is restarted
		assertEquals(MyLockService.class.getName(),
				shadowOf(setting).getNextStartedService().getComponent().getClassName());
		// Starts and stops sit in separate shadow queues, so this checks that a stop happened, not
		// the order of the stop and the start.
		assertEquals(MyLockService.class.getName(),
				shadowOf(setting).getNextStoppedService().getComponent().getClassName());

		// The disabled state survives a rebuild of the screen.
		setting = Robolectric.setupActivity(MainSetting.class);
		assertFalse(setting.findPreference("fix_double_lock_issue").isEnabled());
	}

	@Test
	public void aMusicPlayerIsStoredAs2000To2003() {
		MainSetting setting = Robolectric.setupActivity(MainSetting.class);
		// Choice "3" is stored as 2003; "7" then leaves 2003 in place, so a value outside the list
		// is not stored.
		choose(setting, "music_control", "3");
		assertEquals(2003, util.getValue("music_control", 0));
		choose(setting, "music_control", "7");
		assertEquals(2003, util.getValue("music_control", 0));
	}

	@Test
	public void fontSizeAndColourReachTheLockScreen() {
		MainSetting setting = Robolectric.setupActivity(MainSetting.class);
		// Each of these three taps opens another activity, and each nextStarted call takes them in
		// turn.
		click(setting, "font_size");
		assertEquals(FontSizeSetting.class.getName(), nextStarted(setting));
		click(setting, "font_color");
		assertEquals(FontColorSetting.class.getName(), nextStarted(setting));
		click(setting, "block_home_key_setting");
		assertEquals(HomeWizard.class.getName(), nextStarted(setting));

		choose(Robolectric.setupActivity(FontSizeSetting.class), "time_size", "40");
		FontColorSetting colors = Robolectric.setupActivity(FontColorSetting.class);
		// "#ff0000" is accepted; a word and an empty string are refused, and date_color stays
		// unset, so the default -1 comes back.
		assertTrue(choose(colors, "time_color", "#ff0000"));
		assertFalse(choose(colors, "date_color", "reddish"));
		assertFalse(choose(colors, "date_color", ""));
		assertEquals(-1, util.getValue("date_color", -1));

		TextView time = (TextView) Robolectric.setupActivity(ZipperLockScreen.class).findViewById(R.id.time);
		// 0xffff0000 is #ff0000 with full alpha; the size chosen as "40" comes back from
		// getTextSize as 40 within 0.1.
		assertEquals(0xffff0000, time.getCurrentTextColor());
		assertEquals(40f, time.getTextSize(), 0.1f);
	}
}
