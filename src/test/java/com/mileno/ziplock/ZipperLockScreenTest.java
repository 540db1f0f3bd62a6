/*
 * Robolectric tests of the zipper lock screen and the MyLockService that opens it. A drag on the
 * ZipView unlocks only past eighty percent of a 320 x 480 canvas. The service opens the lock
 * screen on screen-off while it exists, and keeps the keyguard lock disabled in one case only.
 * Media buttons act on the player saved in music_control, and invisible_all_message hides the
 * texts. Each test starts from a reset Util.
 */
package com.mileno.ziplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mileno.UtilReset;
import com.mileno.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ZipperLockScreenTest {

	Application app;
	Util util;

	@Before
	public void setUp() throws Exception {
		UtilReset.reset();
		app = RuntimeEnvironment.getApplication();
		util = Util.getInstance(app);
	}

	private LockScreen lockScreen(ZipperLockScreen activity) {
		// The LockScreen is the first child of the content frame, and its first child is the
		// ZipView.
		return (LockScreen) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// draws the zipper on a 320 x 480 screen, then drags it from where it is drawn down to toY
	private void drag(ZipView zip, int toY) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// zipperRect is read only after a draw, so the touch starts on the zipper where it was
		// last drawn.
		zip.draw(canvas);
		Rect r = zip.zipperRect;
		long t = SystemClock.uptimeMillis();
		zip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		zip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, r.centerX(), toY, 0));
		zip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r.centerX(), toY, 0));
		// Idling the main looper runs queued messages before the second draw and before the test
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		zip.draw(canvas);
	}

	@Test
	public void draggingTheZipperPastEightyPercentUnlocks() {
		ZipperLockScreen activity = Robolectric.setupActivity(ZipperLockScreen.class);
		ZipView zip = (ZipView) lockScreen(activity).getChildAt(0);
		assertTrue(util.getValue("is_locked", false));

		// 340 of 480 is about 71%, under eighty percent, so the screen stays locked; 470 is about
		// 98% and unlocks.
		drag(zip, 340);
		assertFalse(activity.isFinishing());
		assertTrue(util.getValue("is_locked", false));

		drag(zip, 470);
		assertTrue(activity.isFinishing());
		assertFalse(util.getValue("is_locked", true));
		// Unlocking clears is_locked and finishes with the alpha_enter transition.
		assertEquals(R.anim.alpha_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void screenOffOpensTheLockScreenWhileTheServiceRuns() {
		// Only create() is called, and that is enough for the service to react to screen-off
		// broadcasts.
		ServiceController<MyLockService> service = Robolectric.buildService(MyLockService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZipperLockScreen.class.getName(), started.getComponent().getClassName());
		// The lock screen is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
		// activity is started from outside an activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// After destroy, screen-off starts nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void keyguardIsKeptOffOnlyWithFixOneAndNoSecurityLock() {
		// With fix 1 and no security lock, the keyguard lock stays disabled while the service
		// lives and is enabled again on destroy.
		util.saveValue("fix_double_lock_issue", 1);
		ServiceController<MyLockService> service = Robolectric.buildService(MyLockService.class).create();
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(service.get().kl);
		assertFalse(lock.isEnabled());
		service.destroy();
		assertTrue(lock.isEnabled());

		util.saveValue("use_system_security_lock", true);
		// With the security lock on, or with fix 3, the service creates no keyguard lock at all.
		assertNull(Robolectric.buildService(MyLockService.class).create().get().kl);
		util.saveValue("use_system_security_lock", false);
		util.saveValue("fix_double_lock_issue", 3);
		assertNull(Robolectric.buildService(MyLockService.class).create().get().kl);
	}

	@Test
	public void mediaButtonsSendTheChosenPlayersCommands() {
		// Music reported as playing makes the media controls visible.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		ZipperLockScreen activity = Robolectric.setupActivity(ZipperLockScreen.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.media_control_layout).getVisibility());

		// The player is saved after the screen opened, so it is read at the time of each tap: 2001
		// sends a service command and 2002 sends a broadcast.
		util.saveValue("music_control", 2001);
		activity.findViewById(R.id.media_next).performClick();
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals("com.maxmpz.audioplayer.API_COMMAND", command.getAction());
		assertEquals(4, command.getIntExtra("cmd", 0));

		util.saveValue("music_control", 2002);
		activity.findViewById(R.id.media_pre).performClick();
		// Only the last broadcast is checked, since others may be in the list.
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.tbig.playerpro.musicservicecommand.previous", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void hidingAllMessagesHidesTheTexts() {
		int[] texts = {R.id.time, R.id.date, R.id.status1, R.id.carrier};
		ZipperLockScreen activity = Robolectric.setupActivity(ZipperLockScreen.class);
		for (int id : texts) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// The setting is applied when the screen is built, so a new activity is needed to see the
		// texts gone.
		util.saveValue("invisible_all_message", true);
		activity = Robolectric.setupActivity(ZipperLockScreen.class);
		for (int id : texts) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
	}
}
