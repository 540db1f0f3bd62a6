/*
 * Wraps the lock now preferences file with typed getters and setters, and posts or removes the
 * ongoing notification. Unlike the zipper's Util it is not a single instance: each new Util opens
 * locknow_pref again, so a value saved through one is read by any other. Every setter commits
 * synchronously, so the value is on disk before the call returns.
 */
package com.mileno.locknow.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mileno.locknow.DeviceAdmin.LockActivity;
import com.mileno.ziplock.R;

/**
 * The lock now settings, in a preferences file of their own, and its notification.
 */
public class Util {

	/**
	 * Shared by addTopNotification and cancelTopNotification, so a cancel removes exactly the
	 * notification that was posted.
	 */
	static final int NOTIFICATION_ID = 1;
	static final String CHANNEL_ID = "locknow";

	/**
	 * Kept for the system services and strings that the notification methods need.
	 */
	private Context mContext;
	private SharedPreferences prefs;

	public Util(Context context) {
		mContext = context;
		prefs = context.getSharedPreferences("locknow_pref", Context.MODE_PRIVATE);
	}

	public int getValue(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void saveValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean isDisplayNotification() {
		return prefs.getBoolean("display_notification", false);
	}

	public void saveDisplayNotification(boolean value) {
		prefs.edit().putBoolean("display_notification", value).commit();
	}

	public boolean isBlockSystemLockscreen() {
		return prefs.getBoolean("block_system_lockscreen", false);
	}

	public void saveBlockSystemLockscreen(boolean value) {
		prefs.edit().putBoolean("block_system_lockscreen", value).commit();
	}

	/**
	 * An ongoing notification whose tap locks the screen through LockActivity.
	 */
	public void addTopNotification() {
		// On every call the channel is created before the notification that names it.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				mContext.getString(R.string.locknow_app_name), NotificationManager.IMPORTANCE_LOW));
		// Request code 0 and no extras give the same PendingIntent for LockActivity on every call;
		// FLAG_IMMUTABLE keeps others from filling in its intent.
		PendingIntent lock = PendingIntent.getActivity(mContext, 0, new Intent(mContext, LockActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(R.drawable.locknow_icon)
				.setContentTitle(mContext.getString(R.string.notification_text))
				.setContentText(mContext.getString(R.string.notification_desc))
				.setContentIntent(lock)
				.setOngoing(true)
				.build();
		// Posting again under the same id replaces the earlier notification instead of adding a
		// second one.
		nm.notify(NOTIFICATION_ID, notification);
	}

	public void cancelTopNotification() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
}
