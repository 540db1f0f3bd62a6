/*
 * Finds every launcher activity of this app and starts each one with the intent a tap on its icon
 * sends. It prints the visible text, the latest toast and the next activity each one opened. It
 * asserts nothing and fails only if an activity throws while it starts.
 */
package com.mileno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The example, not a test: taps each of the app's launcher icons on Robolectric's phone and prints
 * what opens. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void tapEachIcon() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			Intent tap = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setup runs the activity through create, start and resume, so the printed screen is
			// the one a user would see first.
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), tap)
					.setup().get();
			System.out.println("== " + info.loadLabel(activity.getPackageManager()) + " (" + info.activityInfo.name + ")");
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				// Reset so that a toast from this activity is not printed again under the next
				// one.
				ShadowToast.reset();
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("opens: " + next.getComponent().getClassName());
			}
		}
	}

	private void print(View view) {
		// Buttons are TextViews too, so their labels print; isShown skips views that are hidden or
		// that sit under a hidden parent.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		}
		// Walks the tree depth first, so the texts print in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
