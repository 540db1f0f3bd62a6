/*
 * Inflates R.layout.lockscreen with no parent, so the layout's root must be a LockScreen and the
 * caller attaches it; each call builds a new view.
 */
package com.mileno.ziplock;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Builds the lock screen's view from R.layout.lockscreen.
 */
public class LockScreenManager {

	private Context mContext;

	public LockScreenManager(Context context) {
		mContext = context;
	}

	public LockScreen createLockscreen() {
		return (LockScreen) LayoutInflater.from(mContext).inflate(R.layout.lockscreen, null);
	}
}
