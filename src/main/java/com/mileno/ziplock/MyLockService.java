/*
 * A started, unbound service: onCreate prepares ManageKeyguard, turns off the system keyguard when
 * the settings call for it, and registers for screen-off, and onDestroy undoes the receiver and
 * the keyguard change. Each screen-off starts ZipperLockScreen.
 */
package com.mileno.ziplock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.mileno.util.ManageKeyguard;
import com.mileno.util.Util;

/**
 * While it runs, the zipper lock screen opens each time the screen goes off.
 */
public class MyLockService extends Service {

	/**
	 * Non-null only when onCreate disabled the keyguard, which tells onDestroy whether to
	 * re-enable it.
	 */
	KeyguardManager.KeyguardLock kl;

	BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lock = new Intent(context, ZipperLockScreen.class);
			// The broadcast arrives outside any activity, so the lock screen needs a new task to
			// start from this context.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lock);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		// Done first, so later ManageKeyguard calls have a context; before this they do nothing.
		ManageKeyguard.initialize(this);
		Util util = Util.getInstance(this);
		// fix_double_lock_issue 1 keeps the system keyguard off while the service runs, unless the
		// system security lock is used.
		if(!util.getValue("use_system_security_lock", false) && util.getValue("fix_double_lock_issue", 3) == 1) {
			kl = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("ziplock");
			kl.disableKeyguard();
		}
		// ACTION_SCREEN_OFF reaches only receivers registered in code, so this receiver lives
		// exactly as long as the service.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
		if(kl != null) {
			kl.reenableKeyguard();
		}
	}
}
