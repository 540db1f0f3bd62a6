/*
 * Exercises the lock now feature on Robolectric: LockActivity with and without the device admin,
 * the Controller started on the widget path, the MainSettings switches, and TempLockscreen's keys.
 * The tests set the admin and keyguard state directly on the shadows of DevicePolicyManager and
 * KeyguardManager, then read them back through the ordinary system service calls.
 */
package com.mileno.locknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mileno.locknow.DeviceAdmin.DeviceAdmin;
import com.mileno.locknow.DeviceAdmin.LockActivity;
import com.mileno.locknow.lockscreen.TempLockscreen;
import com.mileno.locknow.settings.BlockLockscreenService;
import com.mileno.locknow.settings.MainSettings;
import com.mileno.locknow.util.Util;
import com.mileno.ziplock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockNowTest {

	Application app;
	ComponentName admin;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		admin = new ComponentName(app, DeviceAdmin.class);
	}

	/**
	 * True once LockActivity has locked the screen through the admin, as the shadow records it.
	 */
	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/**
	 * Marks the admin active in the shadow without going through the system's activation screen.
	 */
	private void activateAdmin() {
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
	}

	@Test
	public void lockNowLocksAtOnceOrAfterTheAnimation() {
		activateAdmin();
		// With the admin active and no animation saved, the lock happens during setup and the
		// activity finishes at once.
		Activity lock = Robolectric.setupActivity(LockActivity.class);
		assertTrue(locked());
		assertTrue(lock.isFinishing());

		// Unlocks again, so the next check proves that this second launch locked the screen
		// itself.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
		// Animation 3 and a time of 500 ms go through the lock now Util, whose file is separate
		// from the zipper's.
		new Util(app).saveValue("lockscreen_anim", 3);
		new Util(app).saveValue("lockscreen_anim_time", 500);
		lock = Robolectric.setupActivity(LockActivity.class);
		// Robolectric plays a view animation through in its first frame
		View black = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
		Animation anim = ((ShadowView) Shadow.extract(black)).getAnimations().get(0);
		assertTrue(anim instanceof TranslateAnimation);
		assertEquals(500, anim.getDuration());
		// The screen is already locked while the animation runs; the activity ends only
		// afterwards.
		assertTrue(locked());
		assertFalse(lock.isFinishing());
		// Advancing the main looper by 1000 ms, twice the animation time, lets the delayed finish
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void withoutTheAdminLockNowAsksForItFirst() {
		// No admin is active here, so LockActivity must not lock.
		Activity lock = Robolectric.setupActivity(LockActivity.class);
		assertFalse(locked());
		assertEquals(app.getString(R.string.enable_first), ShadowToast.getTextOfLatestToast());
		Intent controller = shadowOf(lock).getNextStartedActivity();
		assertEquals(DeviceAdmin.Controller.class.getName(), controller.getComponent().getClassName());
		// The widget extra makes the Controller ask for activation at once and finish after the
		// answer.
		assertTrue(controller.getBooleanExtra("widget", false));

		// from the widget, the controller asks at once and finishes after the answer
		ActivityController<DeviceAdmin.Controller> started =
				Robolectric.buildActivity(DeviceAdmin.Controller.class, controller).setup();
		Intent ask = shadowOf(started.get()).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// The shadow does not activate the admin when the result arrives, so the test does it
		// before sending RESULT_OK.
		activateAdmin();
		shadowOf(started.get()).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(started.get().isFinishing());

		// Launched without the widget extra, the Controller stays open, and with the admin active
		// its enable button is off.
		DeviceAdmin.Controller settings = Robolectric.setupActivity(DeviceAdmin.Controller.class);
		assertFalse(settings.findViewById(R.id.enable).isEnabled());
		settings.findViewById(R.id.disable).performClick();
		assertFalse(((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin));
		// Disabling updates both the admin and the buttons without a resume.
		assertTrue(settings.findViewById(R.id.enable).isEnabled());
	}

	/**
	 * Clicks the way a user would, so the preference changes its value and calls its listeners.
	 */
	private void click(MainSettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void eachLockNowSettingTakesEffect() {
		MainSettings settings = Robolectric.setupActivity(MainSettings.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		click(settings, "display_notification");
		// Turning display_notification on posts one notification, and tapping it opens
		// LockActivity.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(LockActivity.class.getName(), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// A new MainSettings shows the switch as checked, which shows the choice was stored.
		settings = Robolectric.setupActivity(MainSettings.class);
		assertTrue(((CheckBoxPreference) settings.findPreference("display_notification")).isChecked());
		click(settings, "display_notification");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// The first click on block_system_lockscreen starts BlockLockscreenService and the second
		// stops it.
		click(settings, "block_system_lockscreen");
		assertEquals(BlockLockscreenService.class.getName(),
				shadowOf(settings).getNextStartedService().getComponent().getClassName());
		click(settings, "block_system_lockscreen");
		assertEquals(BlockLockscreenService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());

		Preference anim = settings.findPreference("lockscreen_anim");
		// The list preference's value arrives as the string "4" and is stored as the int 4.
		anim.getOnPreferenceChangeListener().onPreferenceChange(anim, "4");
		assertEquals(4, new Util(app).getValue("lockscreen_anim", 0));
	}

	@Test
	public void theTemporaryLockScreenEndsOnAVolumeKey() {
		TempLockscreen temp = Robolectric.setupActivity(TempLockscreen.class);
		// A key other than volume leaves the temporary lock screen open.
		temp.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(temp.isFinishing());
		temp.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(temp.isFinishing());
	}
}
