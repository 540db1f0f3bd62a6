/*
 * Drives the Home key flow through Robolectric: the wizard's two screens and the choice
 * MilenoLauncher makes when Home is pressed. Each test starts from an empty Util, so it sees only
 * the values it saves itself.
 */
package com.mileno.HomeWidzard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.mileno.UtilReset;
import com.mileno.util.Util;
import com.mileno.ziplock.R;
import com.mileno.ziplock.ZipperLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeWizardTest {

	static final ComponentName OTHER_HOME = new ComponentName("com.example.home", "com.example.home.Home");

	Util util;

	@Before
	public void setUp() throws Exception {
		// Without the reset, the singleton would keep the preferences of an earlier test's
		// application.
		UtilReset.reset();
		util = Util.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Creates and resumes MilenoLauncher and returns the first activity it started, or null if it
	 * started none.
	 */
	private Intent homeOpens() {
		return shadowOf(Robolectric.setupActivity(MilenoLauncher.class)).getNextStartedActivity();
	}

	@Test
	public void choosingALauncherSavesItAndEndsTheWizard() {
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers OTHER_HOME as a second activity that answers Home, alongside this app's own.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(OTHER_HOME);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(OTHER_HOME, home);

		Robolectric.setupActivity(HomeWizard.class);
		assertEquals(HomeWidzardTwo.class.getName(), homeOpens().getComponent().getClassName());

		HomeWidzardTwo two = Robolectric.setupActivity(HomeWidzardTwo.class);
		ListView list = (ListView) two.findViewById(R.id.launcher_list);
		// One row, because step two leaves out this app's own home activity.
		assertEquals(1, list.getCount());
		// Taps the first row with no view, which is enough to reach onItemClick.
		list.performItemClick(null, 0, 0);
		assertEquals(OTHER_HOME.getPackageName(), util.getValue("use_launcher_package_name", null));
		assertEquals(OTHER_HOME.getClassName(), util.getValue("use_launcher_class_name", null));
		assertFalse(util.getValue("in_home_widzard", true));
		assertTrue(two.isFinishing());
	}

	@Test
	public void homeOpensTheLockScreenTheWizardOrTheChosenLauncher() {
		// With nothing saved, Home leads to step two.
		assertEquals(HomeWidzardTwo.class.getName(), homeOpens().getComponent().getClassName());

		util.saveValue("use_launcher_package_name", OTHER_HOME.getPackageName());
		util.saveValue("use_launcher_class_name", OTHER_HOME.getClassName());
		ActivityManager.RunningTaskInfo self = new ActivityManager.RunningTaskInfo();
		self.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MilenoLauncher.class);
		ActivityManager.RunningTaskInfo below = new ActivityManager.RunningTaskInfo();
		below.topActivity = OTHER_HOME;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Whether the task list holds only this app or also the other home below it, the chosen
		// launcher is started with the Home category.
		for (ActivityManager.RunningTaskInfo[] tasks : new ActivityManager.RunningTaskInfo[][] {{self}, {self, below}}) {
			shadowOf(am).setTasks(Arrays.asList(tasks));
			Intent launcher = homeOpens();
			assertEquals(OTHER_HOME, launcher.getComponent());
			assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		}

		// The wizard flag outranks a chosen launcher.
		util.saveValue("in_home_widzard", true);
		assertEquals(HomeWidzardTwo.class.getName(), homeOpens().getComponent().getClassName());

		// A locked state outranks the wizard and opens the zipper lock screen.
		util.saveValue("is_locked", true);
		assertEquals(ZipperLockScreen.class.getName(), homeOpens().getComponent().getClassName());
	}
}
