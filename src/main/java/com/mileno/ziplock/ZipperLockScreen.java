/*
 * Shows a replacement lock screen as an activity above the system keyguard. It sets the theme,
 * orientation and window flags from stored preferences before the content view is built. The view
 * comes from LockScreenManager, and the activity passes its resume, stop and destroy calls on to
 * it. While music plays, on-screen previous/play/next buttons send commands to the player chosen
 * by a stored setting, and hardware volume and media keys are handled here. A stored custom
 * screen-off timeout replaces the system one from onStart to onStop, and onDestroy broadcasts
 * com.mileno.UNLOCKED.
 */
package com.mileno.ziplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mileno.util.ManageKeyguard;
import com.mileno.util.MusicControl;
import com.mileno.util.Util;

import java.lang.reflect.Method;

public class ZipperLockScreen extends Activity implements OnClickListener {

	/**
	 * Built in onCreate, then told of onResume, onStop and onDestroy, and set to null at the end
	 * of onDestroy.
	 */
	private LockScreen lockScreenView;

	LinearLayout media_control_layout;

	/**
	 * Read from fix_double_lock_issue (default 3). Value 2 adds FLAG_DISMISS_KEYGUARD in onCreate
	 * when the system security lock is off, and value 0 makes onDestroy call
	 * ManageKeyguard.exitKeyguardSecurely; other values do neither.
	 */
	private int fixDoubleLockInt = 0;

	/**
	 * System SCREEN_OFF_TIMEOUT read in onCreate so onStop can write it back; stays 0 if the
	 * setting is missing.
	 */
	int screen_time_out = 0;
	/**
	 * From custom_timeout; 0 leaves the system timeout alone, and any other value becomes the
	 * screen-off timeout from onStart to onStop.
	 */
	int custom_time_out = 0;

	public static final String CMDNAME = "command";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDPAUSE = "pause";
	public static final String CMDSTOP = "stop";
	public static final String CMDNEXT = "next";
	
	ImageButton pre;
	ImageButton play;
	ImageButton next;

	/**
	 * Local guess at playback state, flipped on every play press; it only picks the play button's
	 * icon and is never read back from the player.
	 */
	boolean isPause = false;

	private AudioManager mAudioManager;
	Util util;

	boolean isUseSecurity = false;

	protected void onCreate(Bundle savedInstanceState) {

		//set property before create window
		util = Util.getInstance(this);
		
		// Marks the lock as shown; this class only ever sets it to true.
		util.saveValue("is_locked", true);
		
		fixDoubleLockInt = util.getValue("fix_double_lock_issue", 3);

		String background = util.getValue("background_setting", "0");
		boolean isDisplayStatusBar = util.getValue("display_statusbar", true);

		// The theme must be set before super.onCreate builds the window. Background "0" picks a
		// wallpaper theme and any other value a plain one, and display_statusbar false picks the
		// Fullscreen variant; e.g. background "2" with the status bar shown gives
		// Theme_NoTitleBar.
		if ("0".equals(background) && isDisplayStatusBar) {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		} else if ("0".equals(background) && !isDisplayStatusBar) {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
		} else if (!"0".equals(background) && !isDisplayStatusBar) {
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		} else {
			setTheme(android.R.style.Theme_NoTitleBar);
		}



		super.onCreate(savedInstanceState);

		// Lets this activity appear above the system keyguard instead of behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		isUseSecurity = util.getValue("use_system_security_lock", false);
		
		// Dismissing the keyguard is requested only when the system security lock is not used and
		// the double-lock fix mode is 2.
		if (!isUseSecurity && fixDoubleLockInt == 2) {
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			
		}

		String screenOrientation = util.getValue("screen_orientation", "vertical");

		// Any value other than horizontal or vertical leaves the orientation unrequested.
		if (screenOrientation.equals("horizontal")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (screenOrientation.equals("vertical")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LockScreenManager lsm = new LockScreenManager(this);
		lockScreenView = lsm.createLockscreen();
		setContentView(lockScreenView);

		// Has to run after setContentView, because it looks up the media views inside the lock
		// screen layout.
		initMediaButton();

		try {
			// If the setting is missing, the exception is only printed and screen_time_out stays
			// 0.
			screen_time_out = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		custom_time_out = util.getValue("custom_timeout", 0);
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The override holds only while the activity is started; onStop writes the saved system
		// value back.
		if (custom_time_out != 0) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, custom_time_out);
		}
	}

	/**
	 * The controls are shown only if audio is playing when this runs and display_music_control is
	 * on. Otherwise the layout is GONE and the buttons get no listener, so onClick is never called
	 * from them.
	 */
	public void initMediaButton() {

		media_control_layout = (LinearLayout) findViewById(R.id.media_control_layout);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (am.isMusicActive() && util.getValue("display_music_control", true)) {

			media_control_layout.setVisibility(View.VISIBLE);

			pre = (ImageButton) findViewById(R.id.media_pre);
			play = (ImageButton) findViewById(R.id.media_play);
			next = (ImageButton) findViewById(R.id.media_next);

			pre.setOnClickListener(this);
			play.setOnClickListener(this);
			next.setOnClickListener(this);

		}else {
			media_control_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();

		String action = "";

		// selects which player the media buttons talk to
		int musicControl = util.getValue("music_control", 2000);

		switch(musicControl) {

		case 2000:

			switch(vid) {

			case R.id.media_pre:
				action = "com.android.music.musicservicecommand.previous";
				break;
			case R.id.media_play:
				action = "com.android.music.musicservicecommand.togglepause";
				if (isPause) {
					isPause = false;
					play.setBackgroundResource(R.drawable.ic_media_play);
				} else {
					isPause = true;
					play.setBackgroundResource(R.drawable.ic_media_pause);
				}
				break;

			case R.id.media_next:
				action = "com.android.music.musicservicecommand.next";

				break;
			}

			Intent intent = new Intent();
			intent.setAction(action);
			sendBroadcast(intent);

			break;

		case 2002:

			switch(vid) {

			case R.id.media_pre:
				sendBroadcast(new Intent(MusicControl.PLAYERPRO_PRE));
				break;
			case R.id.media_play:

				sendBroadcast(new Intent(MusicControl.PLAYERPRO_TOGGLE));
				if (isPause) {
					isPause = false;
					play.setBackgroundResource(R.drawable.ic_media_play);
				} else {
					isPause = true;
					play.setBackgroundResource(R.drawable.ic_media_pause);
				}
				break;

			case R.id.media_next:
				sendBroadcast(new Intent(MusicControl.PLAYERPRO_NEXT));
				break;
			}


			break;

		case 2003:

			switch(vid) {

			case R.id.media_pre:
				sendBroadcast(new Intent(MusicControl.PLAYERPRO_PRE_TRAIL));
				break;
			case R.id.media_play:

				sendBroadcast(new Intent(MusicControl.PLAYERPRO_TOGGLE_TRAIL));
				if (isPause) {
					isPause = false;
					play.setBackgroundResource(R.drawable.ic_media_play);
				} else {
					isPause = true;
					play.setBackgroundResource(R.drawable.ic_media_pause);
				}
				break;

			case R.id.media_next:
				sendBroadcast(new Intent(MusicControl.PLAYERPRO_NEXT_TRAIL));
				break;
			}

			break;

		case 2001:

			switch(vid) {
			case R.id.media_pre:
				// setPackage sends the intent to that single app's service, and the command is
				// carried as an extra while the action stays the same for all three buttons.
				startService(new Intent(MusicControl.POWERAMP_ACTION_API_COMMAND).setPackage("com.maxmpz.audioplayer").putExtra(MusicControl.POWERAMP_COMMAND, MusicControl.POWERAMP_PREVIOUS));
				break;
			case R.id.media_play:
				startService(new Intent(MusicControl.POWERAMP_ACTION_API_COMMAND).setPackage("com.maxmpz.audioplayer").putExtra(MusicControl.POWERAMP_COMMAND, MusicControl.POWERAMP_TOGGLE_PLAY_PAUSE));
				if (isPause) {
					isPause = false;
					play.setBackgroundResource(R.drawable.ic_media_play);
				} else {
					isPause = true;
					play.setBackgroundResource(R.drawable.ic_media_pause);
				}
				break;

			case R.id.media_next:

				startService(new Intent(MusicControl.POWERAMP_ACTION_API_COMMAND).setPackage("com.maxmpz.audioplayer").putExtra(MusicControl.POWERAMP_COMMAND, MusicControl.POWERAMP_NEXT));

				break;
			}

			break;

		}

	}

	// collapses the status bar through the hidden StatusBarManager API
	public void collapseStatusbar() {

		// Takes the first public method named collapse and calls it with no arguments; a failed
		// lookup or call ends in the catch, where the exception is only printed.
		Object mStatusbar = getSystemService("statusbar");
		Method[] methods = mStatusbar.getClass().getMethods();
		Method collapseMethod = null;
		for(Method method : methods) {
			if (method.getName().compareTo("collapse") == 0) {
				collapseMethod = method;
				break;
			}
		}
		try {
			collapseMethod.invoke(mStatusbar);
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// With the status bar shown, losing window focus, as when the notification panel is pulled
		// down, collapses the panel again.
		if (util.getValue("display_statusbar", true)) {
			if (!hasFocus) 
				collapseStatusbar();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	//disable status bar
	public void disableStatusbar() {
		Object mStatusbar = getSystemService("statusbar");
		Method[] methods = mStatusbar.getClass().getMethods();
		Method disableMethod = null;
		for(Method method : methods) {
			if (method.getName().compareTo("disable") == 0) {
				disableMethod = method;
				break;
			}
		}
		try {
			// The value is passed as the single int argument of the first public method named
			// disable; failures are only printed.
			int DISABLE_STATUSBAR = 0x00000001;
			disableMethod.invoke(mStatusbar, DISABLE_STATUSBAR);
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key that reaches this method is reported as handled except HOME, so back and other
		// keys get no default handling while the lock screen is up.
		boolean res = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode)
			{

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				// The AudioManager is fetched once on the first volume key and kept until
				// onDestroy clears it.
				synchronized (this) {
					if (this.mAudioManager == null) {
						this.mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					}
				}
				// Volume keys change only the music stream and only while music plays; otherwise
				// they are consumed with no effect. Flags 0 means no volume panel is shown.
				if (this.mAudioManager.isMusicActive()) {
					this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == 
							KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);

				}

				return res;

			}
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			{
				// Media and headset keys are resent as an ordered ACTION_MEDIA_BUTTON broadcast
				// that carries the original KeyEvent, so media button receivers still get them.
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

				intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
				sendOrderedBroadcast(intent, null);

				return res;

			}
			}


		} else if (event.getAction() == KeyEvent.ACTION_UP) {

			// Releases are forwarded as well, so receivers see both the press and the release;
			// MUTE is forwarded only on release.
			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_MUTE:
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
				sendOrderedBroadcast(intent, null);
				return res;

			}
		}	

		// HOME is the only key this method returns false for, leaving it unhandled here.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Releases take the same path, so the ACTION_UP branch above forwards them.
		return onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		lockScreenView.onResume();

	}

	@Override
	protected void onStop() {

		super.onStop();

		// The view is stopped before the system timeout is written back.
		lockScreenView.onStop();

		// restore the system timeout saved in onCreate
		if (custom_time_out != 0) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screen_time_out);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		lockScreenView.onDestory();

		// Mode 0 of the double-lock fix also exits the system keyguard as the lock screen closes.
		if (fixDoubleLockInt == 0) {
			ManageKeyguard.exitKeyguardSecurely(null);
		}

		lockScreenView = null;
		mAudioManager = null;

		// Sent after the keyguard step, so any receiver of com.mileno.UNLOCKED hears of the unlock
		// last.
		Intent unlockBroadCast = new Intent("com.mileno.UNLOCKED");
		sendBroadcast(unlockBroadCast);

		util = null;

		System.gc();
	}

}
