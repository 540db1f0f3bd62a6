/*
 * A started service that disables the system keyguard for as long as it exists and re-enables it
 * when destroyed. MainSettings starts and stops it.
 */
package com.mileno.locknow.settings;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BlockLockscreenService extends Service{
	
	KeyguardManager km;
	KeyguardManager.KeyguardLock kl;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't offered; the service is only started and stopped.
		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("locknow");
		kl.disableKeyguard();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(kl != null) {
			kl.reenableKeyguard();
		}
	}

}
