/*
 * An activity shown over the keyguard. It displays a LockSurfaceView and holds a screen wake lock
 * while alive. It finishes itself when stopped or when a volume key is pressed, and it releases
 * the lock on destroy.
 */
package com.mileno.locknow.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class TempLockscreen extends Activity{
	
	PowerManager.WakeLock wakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("mileno","TempLockscreen onCreate");
		super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the system lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		LockSurfaceView surfaceView = new LockSurfaceView(this);
		setContentView(surfaceView);
		acquireWake();
	}
	@Override
	protected void onStart() {
		Log.d("mileno","TempLockscreen onStart");
		// acquireWake runs in both onCreate and onStart. Because it drops any earlier lock first,
		// the double call on first start leaves exactly one lock held.
		acquireWake();
		super.onStart();
	}
	@Override
	protected void onResume() {
		Log.e("mileno","TempLockscreen onResume");
		super.onResume();
	}
	@Override
	protected void onStop() {
		Log.e("mileno","TempLockscreen onStop");
		// Finishing on stop means the activity never lingers once hidden, and onDestroy then
		// releases the wake lock.
		this.finish();
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("mileno","KeyCode="+keyCode+" isPower?"+ (keyCode == KeyEvent.KEYCODE_POWER));
		switch(keyCode) {
		// Only the volume keys dismiss it; other keys, including power, go to default
		// handling.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.finish();
			return true;
		}
		// Returning false passes all other keys on to default handling.
		return false;
	}
	private void acquireWake() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		PowerManager powerMgr = (PowerManager)getSystemService(POWER_SERVICE);
		// SCREEN_DIM keeps the screen at least dimly on, and ACQUIRE_CAUSES_WAKEUP turns it on at
		// the moment of acquiring.
		wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "locknow_wakelock");
		wakeLock.acquire();
	}
	/**
	 * This can be called more than once, since it checks isHeld and then clears the field.
	 */
	private void releaseWake() {
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWake();
	}
}
