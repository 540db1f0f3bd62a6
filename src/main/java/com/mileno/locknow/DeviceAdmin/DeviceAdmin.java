/*
 * Holds the app's device admin receiver and the screen that manages it. Controller reads the
 * admin's state from DevicePolicyManager on every resume and sends the user to the system's
 * activation screen through askActivation. It removes the admin itself and starts LockActivity or
 * MainSettings from its other buttons. Whether it finishes after the activation answer depends
 * only on the intent it was started with.
 */
package com.mileno.locknow.DeviceAdmin;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.mileno.locknow.settings.MainSettings;
import com.mileno.ziplock.R;

/**
 * The device admin that lets LockActivity lock the screen (res/xml/device_admin asks for
 * force-lock).
 */
public class DeviceAdmin extends DeviceAdminReceiver {

	/**
	 * Turns the admin on and off, and leads to the lock and the settings. Started with the extra
	 * "widget" true, it asks for the activation at once and finishes after the answer.
	 */
	public static class Controller extends Activity implements OnClickListener {

		/**
		 * Ties onActivityResult to the request that askActivation sends.
		 */
		static final int REQUEST_CODE_ENABLE_ADMIN = 1;

		DevicePolicyManager mDPM;
		ComponentName mDeviceAdmin;
		View enable, disable;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			mDeviceAdmin = new ComponentName(this, DeviceAdmin.class);
			setContentView(R.layout.device_admin_sample);
			enable = findViewById(R.id.enable);
			disable = findViewById(R.id.disable);
			enable.setOnClickListener(this);
			disable.setOnClickListener(this);
			findViewById(R.id.force_lock).setOnClickListener(this);
			findViewById(R.id.settings).setOnClickListener(this);
			if (getIntent().getBooleanExtra("widget", false)) {
				askActivation();
			}
		}

		/**
		 * Refreshing here rather than in onCreate lets the buttons also reflect an activation made
		 * on the system screen, because this activity resumes when that screen returns.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			updateButtons();
		}

		private void updateButtons() {
			// Exactly one of the two buttons is enabled at any time.
			boolean active = mDPM.isAdminActive(mDeviceAdmin);
			enable.setEnabled(!active);
			disable.setEnabled(active);
		}

		private void askActivation() {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.sample_device_admin_description));
			startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The result code is not checked, so a refused activation also finishes a widget
			// launch; a normal launch stays open and is brought up to date in onResume.
			if (requestCode == REQUEST_CODE_ENABLE_ADMIN && getIntent().getBooleanExtra("widget", false)) {
				finish();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.enable:
				askActivation();
				break;
			case R.id.disable:
				// The buttons are refreshed right away because removing the admin does not pass
				// this screen through onResume.
				mDPM.removeActiveAdmin(mDeviceAdmin);
				updateButtons();
				break;
			case R.id.force_lock:
				startActivity(new Intent(this, LockActivity.class));
				break;
			case R.id.settings:
				startActivity(new Intent(this, MainSettings.class));
				break;
			}
		}
	}
}
