/*
 * Tests that MainActivity's main button switches the lock on and off and that the boot receiver
 * follows that switch. Both flows share pref_state in mylockscreen_pref: 1 after switching on, 2
 * after switching off, and 0 when nothing has been stored yet. The button label alternates between
 * start and stop. On boot the receiver starts MyLockService only when pref_state is 1.
 */
package com.mileno.ziplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.mileno.settings.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Read straight from the shared preferences with default 0, so an untouched store reads as 0.
	 */
	private int state() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("mylockscreen_pref", Context.MODE_PRIVATE).getInt("pref_state", 0);
	}

	@Test
	public void startAndStopTheLockService() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Button main = (Button) activity.findViewById(R.id.main_btn);
		assertEquals(activity.getString(R.string.start_lockscreen), main.getText().toString());

		// The first tap stores 1, starts the service and relabels the button; the second tap
		// stores 2, stops it and restores the label.
		main.performClick();
		assertEquals(1, state());
		assertEquals(MyLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.stop_lockscreen), main.getText().toString());

		main.performClick();
		assertEquals(2, state());
		assertEquals(MyLockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.start_lockscreen), main.getText().toString());

		activity.findViewById(R.id.setting_btn).performClick();
		assertEquals(MainSetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSwitchedOn() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric gives each test a new application, so pref_state is unset here and boot
		// starts nothing.
		new StartBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());

		// commit writes synchronously, so the receiver called next already sees 1.
		context.getSharedPreferences("mylockscreen_pref", Context.MODE_PRIVATE).edit().putInt("pref_state", 1).commit();
		new StartBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MyLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}
}
