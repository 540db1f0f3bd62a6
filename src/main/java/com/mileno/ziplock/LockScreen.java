/*
 * Fills the lock screen's text views from the shared Util and keeps the time and battery line
 * current while the screen is shown. onFinishInflate finds the views once. onResume applies
 * visibility, size, colour and font, sets the carrier and the time, and registers one receiver for
 * clock and battery broadcasts; onStop unregisters it. The owner must call onResume and onStop in
 * pairs, because unregistering a receiver that was never registered throws.
 */
package com.mileno.ziplock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mileno.util.Util;

import java.util.Date;

/**
 * The lock screen's view: the zipper, with the time, date, battery status and carrier over it as
 * the settings say.
 */
public class LockScreen extends FrameLayout {

	// font_style 0 to 4; 5 is the font file saved as custom_font
	static final Typeface[] FONT_STYLES = {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF,
			Typeface.MONOSPACE, Typeface.DEFAULT_BOLD};

	/**
	 * Taken in the constructor, so every read below comes from the same process-wide instance.
	 */
	Util util;
	TextView time, am_pm, date, status, carrier;

	/**
	 * Battery broadcasts carry the level in their extras; every other action this receiver is
	 * registered for is a clock change, which only redraws the time and date.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				updateStatus(intent);
			} else {
				updateTime();
			}
		}
	};

	public LockScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		util = Util.getInstance(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups need the inflated children, which exist only once inflation has finished,
		// not yet in the constructor.
		time = (TextView) findViewById(R.id.time);
		am_pm = (TextView) findViewById(R.id.am_pm);
		date = (TextView) findViewById(R.id.date);
		status = (TextView) findViewById(R.id.status1);
		carrier = (TextView) findViewById(R.id.carrier);
	}

	public void onResume() {
		// invisible_all_message overrides every per-text display switch; the time and its AM/PM
		// share one switch.
		boolean showAll = !util.getValue("invisible_all_message", false);
		int fontStyle = util.getValue("font_style", 0);
		// Example: font_style 2 picks Typeface.SERIF from the array, while 5 loads the file whose
		// path is stored in custom_font.
		Typeface face = fontStyle == 5 ? Typeface.createFromFile(util.getValue("custom_font", ""))
				: FONT_STYLES[fontStyle];
		boolean showTime = showAll && util.getValue("display_time", true);
		initText(time, "time", showTime, 64, face);
		initText(am_pm, "am", showTime, 20, face);
		initText(date, "date", showAll && util.getValue("display_date", true), 20, face);
		initText(status, "status", showAll && util.getValue("display_status", true), 16, face);
		initText(carrier, "carrier", showAll && util.getValue("display_carrier", true), 16, face);

		String operator = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();
		// An operator name that is null or empty falls back to the default carrier text.
		if(operator == null || operator.length() == 0) {
			carrier.setText(R.string.lockscreen_carrier_default);
		} else {
			carrier.setText(operator);
		}
		// Drawn here at once because ACTION_TIME_TICK only arrives at the next minute boundary.
		updateTime();

		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// the battery broadcast is sticky: its last value comes back at once
		Intent battery = getContext().registerReceiver(mReceiver, filter);
		// If no battery broadcast has been sent yet, the status line keeps its old text until the
		// first one arrives.
		if(battery != null) {
			updateStatus(battery);
		}
	}

	public void onStop() {
		getContext().unregisterReceiver(mReceiver);
	}

	// frees the zipper's bitmaps; the ZipView is the layout's first child
	public void onDestory() {
		((ZipView) getChildAt(0)).onDestory();
	}

	// sizes and colours are saved by FontSizeSetting and FontColorSetting as <name>_size and
	// <name>_color
	private void initText(TextView text, String name, boolean visible, int defSize, Typeface face) {
		// GONE rather than INVISIBLE, so a hidden text gives up its space in the layout.
		text.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Sizes are in sp, the unit that setTextSize uses; the default sizes apply until
		// FontSizeSetting saves one, and colours default to white.
		text.setTextSize(util.getValue(name + "_size", defSize));
		text.setTextColor(util.getValue(name + "_color", Color.WHITE));
		text.setTypeface(face);
	}

	void updateTime() {
		Date now = new Date();
		// Read on every update, so a change to the system's 24-hour setting shows at the next
		// tick.
		boolean is24 = DateFormat.is24HourFormat(getContext());
		time.setText(DateFormat.format(is24 ? "kk:mm" : "h:mm", now));
		// In 24-hour mode the AM/PM view is emptied, not hidden, so it keeps its space.
		am_pm.setText(is24 ? "" : DateFormat.format("aa", now));
		// A date_format saved in Util overrides the pattern from the resource.
		String format = util.getValue("date_format", getContext().getString(R.string.full_wday_month_day_no_year));
		date.setText(DateFormat.format(format, now));
	}

	// The level shows while charging, and also unplugged with always_display_battery.
	void updateStatus(Intent battery) {
		// Multiplying before dividing keeps the precision: level 45 on a scale of 50 gives 4500/50
		// = 90, while 45/50*100 would give 0. A missing scale is taken as 100, so the level then
		// counts as a percentage.
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Any nonzero plug type counts as plugged.
		boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		// When plugged and full, the charged text shows without a number.
		if(plugged && level >= 100) {
			status.setText(R.string.lockscreen_charged);
		} else if(plugged) {
			status.setText(getContext().getString(R.string.lockscreen_plugged_in, level));
		} else if(util.getValue("always_display_battery", false)) {
			status.setText(getContext().getString(R.string.lockscreen_current_battery, level));
		} else {
			status.setText("");
		}
	}
}
