/*
 * Holds shared constants: intent action strings for playback control and for activity start and
 * stop, the extra keys that carry playback data, and the integer codes for play state and play
 * mode.
 */
package com.solvito.tiku.util;

public class GlobalConsts {
	
	public static final String ACTION_PLAY = "com.solvito.tiku.action.PLAY";
	public static final String ACTION_STOP = "com.solvito.tiku.action.STOP";
	public static final String ACTION_STOP_SERVICE = "com.solvito.tiku.action.PLAY_STOP_SERVICE";
	public static final String ACTION_PLAY_STATE = "com.solvito.tiku.action.PLAY_STATE";
	public static final String ACTION_UPDATE_PROGRESS = "com.solvito.tiku.action.PLAY_UPDATE_PROGRESS";
	public static final String ACTION_SEEKTO = "com.solvito.tiku.action.SEEKTO";
	public static final String ACTION_PAUSE = "com.solvito.tiku.action.PAUSE";
	public static final String ACTION_CURRENT_MUSIC_CHANGED = "com.solvito.tiku.action.CURRENT_MUSIC_CHANGED";
	
	/**
	 * Play-state codes run 1 to 4 and the play-mode codes below run 0 to 2, so the values 1 and 2
	 * occur in both sets. Whoever reads such an int has to know which extra it came from.
	 */
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_OTHERS = 3;
	public static final int STATE_OVER = 4;

	/**
	 * These extra keys are plain names without the package prefix that the action strings carry.
	 */
	public static final String EXTRA_PLAY_STATE = "playState";
	public static final String EXTRA_PLAY_DURATION = "playduration";
	public static final String EXTRA_PLAY_STARTMILLS = "playstartmills";
	public static final String EXTRA_CURRENT_PROGRESS = "currentProgress";
	public static final String EXTRA_CURRENT_SECONDARYPROGRESS = "secondaryProgress";
	public static final String EXTRA_PLAY_MODE = "playMode";
	public static final String EXTRA_NEW_MEDIA = "newmedia";
	
	public static final String ACTION_ACTIVITY_STARTED = "com.solvito.tiku.action.ACTIVITY_STARTED";
	public static final String ACTION_ACTIVITY_STOP = "com.solvito.tiku.action.ACTIVITY_STOP";
	
	public static final String EXTRA_FROM_ANALY = "fromanaly";
	public static final String EXTRA_NEW_MEDIAPATH = "newmediapath";
	
	public static final int PLAY_MODE_LOOP = 0;
	public static final int PLAY_MODE_RAND = 1;
	public static final int PLAY_MODE_single = 2;
}
