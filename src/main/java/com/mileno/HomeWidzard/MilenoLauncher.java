/*
 * On every resume, this activity picks one destination from stored flags: ZipperLockScreen when
 * is_locked is set, HomeWidzardTwo while in_home_widzard is set, and otherwise the saved launcher
 * component. For a saved launcher, it builds two intents to the same component. It then asks
 * ActivityManager which task lies just below its own. If no launcher is saved, it falls back to
 * HomeWidzardTwo.
 */
package com.mileno.HomeWidzard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.mileno.util.Util;
import com.mileno.ziplock.ZipperLockScreen;

public class MilenoLauncher extends Activity{
	
	Util util;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = Util.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock check comes first, so a locked state wins even when the wizard flag or a saved
		// launcher is also set.
		if(util.getValue("is_locked", false)) {
			Intent i = new Intent(MilenoLauncher.this,ZipperLockScreen.class);
			// If a ZipperLockScreen is already in this task, CLEAR_TOP closes the activities above
			// it rather than stacking another copy on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		} else if(util.getValue("in_home_widzard", false)) {
			Intent homeWidzard = new Intent(this,HomeWidzardTwo.class);
			this.startActivity(homeWidzard);
		} else {
			String packageName = util.getValue("use_launcher_package_name", null);
			String className = util.getValue("use_launcher_class_name", null);
			
			// A ComponentName needs both names. If either preference is missing, control goes to
			// the HomeWidzardTwo fallback below.
			if(packageName != null && className != null) {
				Intent launchHome = new Intent();//启动home的intent

				{
					ComponentName cn = new ComponentName(packageName, className);
					launchHome.setComponent(cn);
					launchHome.addCategory("");
					launchHome.setAction("");
					launchHome.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					launchHome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				}

				Intent bgLauncher = new Intent();//启动ｂｇ程序的intent
				{
					bgLauncher.setAction(Intent.ACTION_MAIN);
					bgLauncher.addCategory(Intent.CATEGORY_HOME);
					ComponentName cn = new ComponentName(packageName, className);

					bgLauncher.setComponent(cn);
					bgLauncher.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				}
				
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);		//得到activitymanager

				try{
					// Index 1 is the task just below this one; with fewer than two tasks there is none,
					// and the HOME intent alone is sent.
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
					String pack = tasks.size() > 1 ? tasks.get(1).topActivity.getPackageName() : null;				//得到程序包名
	
					// packageName is not null here, so a null pack simply compares false. Example:
					// getRunningTasks returns one task, pack is null, and only bgLauncher is
					// started.
					if (packageName.equals(pack)) {
						startActivity(launchHome);
					}
					// The HOME intent runs on every path that reaches here, after launchHome when
					// the task below belonged to the saved package.
					startActivity(bgLauncher);
				} catch(Exception e) {
					
				}
			} else {
				showHomeWidzardTwo();
			}
		}
	}
	
	private void showHomeWidzardTwo() {
		Intent intent = new Intent(this,HomeWidzardTwo.class);
		this.startActivity(intent);
	}
}
