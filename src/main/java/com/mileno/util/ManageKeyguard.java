/*
 * Keeps one application context in a static field, set by initialize, and uses it to ask the
 * system KeyguardManager to leave the keyguard; the callback then receives the outcome.
 */
package com.mileno.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Leaves the system keyguard; the lock service hands it its context when it starts.
 */
public class ManageKeyguard {

	private static Context mContext;

	public static synchronized void initialize(Context context) {
		// Storing the application context rather than the one passed in keeps no service or
		// activity alive through this static field.
		mContext = context.getApplicationContext();
	}

	@SuppressWarnings("deprecation")
	public static synchronized void exitKeyguardSecurely(KeyguardManager.OnKeyguardExitResult callback) {
		// Before initialize has run, this returns silently and the callback is never called.
		if(mContext == null) {
			return;
		}
		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		km.exitKeyguardSecurely(callback);
	}
}
