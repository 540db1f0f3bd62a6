/*
 * Only shows its layout and sets in_home_widzard to true through the shared Util each time it is
 * created; the flag stays true until step two clears it.
 */
package com.mileno.HomeWidzard;

import android.app.Activity;
import android.os.Bundle;

import com.mileno.util.Util;
import com.mileno.ziplock.R;

/**
 * Step one of blocking the Home key: asks the user to press Home and choose this app
 * (MilenoLauncher) as the default home; MilenoLauncher then opens step two while
 * in_home_widzard is true.
 */
public class HomeWizard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_widzard_one);
		Util.getInstance(this).saveValue("in_home_widzard", true);
	}
}
