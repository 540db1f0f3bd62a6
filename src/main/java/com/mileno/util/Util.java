/*
 * Lazily creates one process-wide instance that wraps the ziplock_util preferences file with typed
 * get and save overloads, and maps the stored unlock_anim choice to a pair of transition
 * animations. Saves commit synchronously, so a later read from any caller sees the value at once.
 */
package com.mileno.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mileno.ziplock.R;

/**
 * The zipper lock screen's settings, kept in a preferences file of their own: the preference
 * screens persist other types under the same keys into the default file.
 */
public class Util {

	private static Util instance;

	private SharedPreferences prefs;

	private Util(Context context) {
		// The application context keeps the single instance from holding on to whichever activity
		// called first.
		prefs = context.getApplicationContext().getSharedPreferences("ziplock_util", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized keeps two first callers from creating two instances.
	 */
	public static synchronized Util getInstance(Context context) {
		if(instance == null) {
			instance = new Util(context);
		}
		return instance;
	}

	public boolean getValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void saveValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void saveValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Plays the enter and exit animations of the stored unlock_anim as the lock screen closes.
	 */
	public void playUnlockAnim(Activity activity) {
		// Must run right after the activity calls finish or starts another activity, because
		// overridePendingTransition applies to that transition. Value 1 slides left, 2 pushes up
		// from the bottom, and 0 or any other value fades.
		switch(getValue("unlock_anim", 0)) {
		case 1:
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 2:
			activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			break;
		default:
			activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}
	}
}
