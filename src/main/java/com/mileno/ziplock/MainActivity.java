/*
 * Shows one button whose label follows pref_state, plus a settings button. A tap on the main
 * button flips pref_state, starts or stops MyLockService and shows a toast. The state is written
 * before the service call, so the label and the stored state always agree.
 */
package com.mileno.ziplock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.mileno.settings.MainSetting;

/**
 * The launcher screen: starts or stops the zipper lock screen, and opens the settings.
 * pref_state in "mylockscreen_pref" is 1 while it is on and 2 while it is off.
 */
public class MainActivity extends Activity implements OnClickListener {

	SharedPreferences prefs;
	Button main_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		prefs = getSharedPreferences("mylockscreen_pref", MODE_PRIVATE);
		main_btn = (Button) findViewById(R.id.main_btn);
		main_btn.setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		showState();
	}

	private boolean isOn() {
		// Any value other than 1, including a missing key read as 2, counts as off.
		return prefs.getInt("pref_state", 2) == 1;
	}

	private void showState() {
		// Called after every toggle, so the label always names the action the next tap will take.
		main_btn.setText(isOn() ? R.string.stop_lockscreen : R.string.start_lockscreen);
	}

	@Override
	public void onClick(View v) {
		// The settings button returns early, so it never reaches the service toggle below.
		if(v.getId() == R.id.setting_btn) {
			startActivity(new Intent(this, MainSetting.class));
			return;
		}
		Intent lockService = new Intent(this, MyLockService.class);
		if(isOn()) {
			prefs.edit().putInt("pref_state", 2).commit();
			stopService(lockService);
			Toast.makeText(this, R.string.toast_stop_lockscreen, Toast.LENGTH_SHORT).show();
		} else {
			prefs.edit().putInt("pref_state", 1).commit();
			startService(lockService);
			Toast.makeText(this, R.string.toast_start_lockscreen, Toast.LENGTH_SHORT).show();
		}
		showState();
	}
}
