/*
 * Locks the screen through the device-admin API, optionally after animating a black full-screen
 * view. If DeviceAdmin isn't an active admin, it shows a hint, opens DeviceAdmin.Controller with a
 * widget extra, and closes. The stored lockscreen_anim value picks the animation, and
 * lockscreen_anim_time sets its length.
 */
package com.mileno.locknow.DeviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mileno.locknow.util.Util;
import com.mileno.ziplock.R;

public class LockActivity extends Activity{
	DevicePolicyManager mDPM;
	Util util;
	/**
	 * handleMessage finishes the activity for any message. It is used only to close the activity a
	 * moment after locking.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ComponentName mDeviceAdminSample = new ComponentName(this,DeviceAdmin.class);
		mDPM = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
		boolean active = mDPM.isAdminActive(mDeviceAdminSample);
        Log.d("mileno","onCreate");
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(Color.BLACK);
        setContentView(iv);
		
		util = new Util(this);
		
		if(active){
			boolean anim_disable = false;
			
			// fade is the default for any stored value outside 0 to 5. Example: a stored 7 matches
			// no case, so anim_disable stays false and fade plays.
			int anim_id = R.anim.fade;
			// 0 locks at once with no animation. 1 to 5 each choose one animation resource.
			switch(util.getValue("lockscreen_anim",0)){
			case 0:
				anim_disable = true;
				break;
			case 1:
				anim_id = R.anim.alpha_enter;
				break;
			case 2:
				anim_id = R.anim.push_right_in;
				break;
			case 3:
				anim_id = R.anim.push_left_in;
				break;
			case 4:
				anim_id = R.anim.push_bottom_in;
				break;
			case 5:
				anim_id = R.anim.push_top_in;
				break;
			}
			if(anim_disable){
				mDPM.lockNow();
				this.finish();
			} else {
				Animation anim = AnimationUtils.loadAnimation(this, anim_id);
				// Duration is in milliseconds and is 2000 when never saved.
				int duration = util.getValue("lockscreen_anim_time", 2000);
				anim.setDuration(duration);
				// setFillAfter keeps the last frame, so the view doesn't snap back to its start
				// state before the lock takes effect.
				anim.setFillAfter(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mDPM.lockNow();
						// The activity finishes one second after lockNow, through mHandler.
						mHandler.sendEmptyMessageDelayed(0, 1000);
					}
				});
				iv.startAnimation(anim);
			}
			
		} else{
			Toast.makeText(this, R.string.enable_first, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(LockActivity.this,DeviceAdmin.Controller.class);
			intent.putExtra("widget", true);
			startActivity(intent);
			finish();
		}
	}
}
