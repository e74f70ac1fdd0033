package com.solvito.tiku.util;

/**
 * Holds the video playing state that survives between screens: where the last video stopped
 * (position in ms), its state (0 stopped, 1 playing, 2 paused) and whether a player screen has
 * just returned, so the analysis screen refreshes its video view.
 */
public class InfoManager {
	/**
	 * One holder for the process. Values last while the process runs and are not saved anywhere.
	 */
	private static InfoManager instance;

	/**
	 * Milliseconds; 0 until a player sets it.
	 */
	private int playCurrentTime;
	private int playState;
	/**
	 * Stays true until it is cleared with setPlayyerCallback(false).
	 */
	private boolean playyerCallback;

	public static synchronized InfoManager getInstance() {
		if (instance == null) {
			instance = new InfoManager();
		}
		return instance;
	}

	public int getPlayCurrentTime() {
		return playCurrentTime;
	}

	public void setPlayCurrentTime(int playCurrentTime) {
		this.playCurrentTime = playCurrentTime;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public boolean isPlayyerCallback() {
		return playyerCallback;
	}

	public void setPlayyerCallback(boolean playyerCallback) {
		this.playyerCallback = playyerCallback;
	}
}
