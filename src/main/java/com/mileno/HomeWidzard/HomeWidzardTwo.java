/*
 * Lists every activity that answers the Home intent except this app's own and shows each one with
 * its icon and label. A tap stores the chosen package and class through the shared Util and ends
 * the wizard. The adapter reads the same launchers list that onItemClick indexes, so a list
 * position is always an index into launchers.
 */
package com.mileno.HomeWidzard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mileno.util.Util;
import com.mileno.ziplock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Step two of blocking the Home key: the user picks the home app that MilenoLauncher hands Home
 * on to while the screen is not locked.
 */
public class HomeWidzardTwo extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled once in onCreate before the adapter is set, in the order that queryIntentActivities
	 * returns.
	 */
	List<LauncherData> launchers = new ArrayList<LauncherData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_widzard_two);

		// every home app but this one
		PackageManager pm = getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
			// Skipping this package keeps the lock app from being offered as its own fallback
			// home.
			if (!getPackageName().equals(info.activityInfo.packageName)) {
				LauncherData data = new LauncherData();
				data.icon = info.loadIcon(pm);
				data.name = info.loadLabel(pm);
				data.packageName = info.activityInfo.packageName;
				data.className = info.activityInfo.name;
				launchers.add(data);
			}
		}
		// With no other home app the list stays empty, and only the toast tells the user why.
		if (launchers.isEmpty()) {
			Toast.makeText(this, R.string.home_widzard_only_home, Toast.LENGTH_LONG).show();
		}

		ListView list = (ListView) findViewById(R.id.launcher_list);
		list.setAdapter(new ArrayAdapter<LauncherData>(this, R.layout.select_launcher, launchers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and inflates a new row only when
				// it does not.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.select_launcher, parent, false);
				}
				LauncherData data = getItem(position);
				((ImageView) convertView.findViewById(R.id.launcherImg)).setImageDrawable(data.icon);
				((TextView) convertView.findViewById(R.id.launcherText)).setText(data.name);
				return convertView;
			}
		});
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LauncherData data = launchers.get(position);
		Util util = Util.getInstance(this);
		util.saveValue("use_launcher_package_name", data.packageName);
		util.saveValue("use_launcher_class_name", data.className);
		// Clearing the flag stops Home from being sent to this step again, as HomeWizardTest
		// checks.
		util.saveValue("in_home_widzard", false);
		finish();
	}
}
