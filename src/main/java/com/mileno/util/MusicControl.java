/*
 * Holds only constants for controlling two external players: the PLAYERPRO_ group is plain action
 * strings, while the POWERAMP_ group is one action, one key name and three int codes.
 */
package com.mileno.util;

/**
 * 第三方播放器控制广播Action
 *
 *
 */
public class MusicControl {

	/**
	 * Each PLAYERPRO_ command comes as a pair whose strings differ only in the package segment,
	 * with the same command suffix.
	 */
	public static final String PLAYERPRO_TOGGLE = "com.tbig.playerpro.musicservicecommand.togglepause";
	public static final String PLAYERPRO_TOGGLE_TRAIL = "com.tbig.playerprotrial.musicservicecommand.togglepause";
	public static final String PLAYERPRO_NEXT = "com.tbig.playerpro.musicservicecommand.next";
	public static final String PLAYERPRO_NEXT_TRAIL = "com.tbig.playerprotrial.musicservicecommand.next";
	public static final String PLAYERPRO_PRE = "com.tbig.playerpro.musicservicecommand.previous";
	public static final String PLAYERPRO_PRE_TRAIL = "com.tbig.playerprotrial.musicservicecommand.previous";

	public static final String POWERAMP_ACTION_API_COMMAND = "com.maxmpz.audioplayer.API_COMMAND";
	public static final String POWERAMP_COMMAND = "cmd";
	/**
	 * The codes are not sequential by declaration order: next is 4 and previous is 5.
	 */
	public static final int POWERAMP_TOGGLE_PLAY_PAUSE = 1;
	public static final int POWERAMP_PREVIOUS = 5;
	public static final int POWERAMP_NEXT = 4;

}
