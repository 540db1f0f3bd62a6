/*
 * On each received broadcast, reads the stored integer "pref_state" and starts MyLockService only
 * when it equals 1; a missing value defaults to 2, so nothing starts.
 */
package com.mileno.ziplock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = context.getSharedPreferences("mylockscreen_pref", Context.MODE_PRIVATE);
		int isOn = prefs.getInt("pref_state", 2);
		
		if(isOn == 1){
			Intent serviceIntent = new Intent(context, MyLockService.class);
			context.startService(serviceIntent);
		}
	}

}
