/*
 * Shared string keys and int codes for broadcasts between the audio playback components and the
 * screens that show playback controls, and for refreshing the chapter and video lists. Senders and
 * receivers must use these same constants, because a broadcast reaches a receiver only when the
 * action string matches exactly. Play state and play mode travel as int extras under the keys
 * defined here.
 */
package com.solvito.newer.tiku.tools;

public class GlobalConsts {

	/**
	 * 当用户开启播放时发此广播
	 */
	public static final String ACTION_PLAY = "com.solvito.zhaobiao.tiku.action.PLAY";
	/**
	 * 当用户暂停播放时发此广播
	 */
	public static final String ACTION_PAUSE = "com.solvito.zhaobiao.tiku.action.PAUSE";
	/**
	 * 当用户停止播放（通知栏取消、界面关闭等）时发此广播
	 */
	public static final String ACTION_STOP = "com.solvito.zhaobiao.tiku.action.STOP";
	/**
	 * seekbar拖动并放开后的广播
	 */
	public static final String ACTION_SEEKTO = "com.solvito.zhaobiao.tiku.action.SEEKTO";
	/**
	 * 定时更新播放进度
	 */
	public static final String ACTION_UPDATE_PROGRESS = "com.solvito.zhaobiao.tiku.action.PLAY_UPDATE_PROGRESS";

	/**
	 * 播放当前状态（是否在播放）
	 */
	public static final String EXTRA_PLAY_STATE = "playState";
	/**
	 * Playback status codes are numbered from 1, so 0 matches none of them.
	 */
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_OTHERS = 3;
	public static final int STATE_OVER = 4;
	/**
	 * 总的播放进度
	 */
	public static final String EXTRA_CURRENT_PROGRESS = "currentProgress";
	/**
	 * seekbar的次级进度
	 */
	public static final String EXTRA_CURRENT_SECONDARYPROGRESS = "secondaryProgress";
	/**
	 * 播放进度的起点
	 */
	public static final String EXTRA_PLAY_STARTMILLS = "playstartmills";
	/**
	 * 播放进度的终点
	 */
	public static final String EXTRA_PLAY_DURATION = "playduration";
	/**
	 * 播放的模式
	 */
	public static final String EXTRA_PLAY_MODE = "playMode";
	/**
	 * 循环播放模式
	 */
	public static final int PLAY_MODE_LOOP = 0;
	/**
	 * 随机播放模式
	 */
	public static final int PLAY_MODE_RAND = 1;
	/**
	 * 单曲循环播放
	 */
	public static final int PLAY_MODE_single = 2;
	
	/**
	 * The action values use a prefix that differs from the Java package. Receivers match the full
	 * string, so changing a value on only one side stops delivery.
	 */
	public static final String ACTION_CURRENT_MUSIC_CHANGED = "com.solvito.zhaobiao.tiku.action.CURRENT_MUSIC_CHANGED";
	
	/**
	 * This is the start counterpart of ACTION_ACTIVITY_STOP.
	 */
	public static final String ACTION_ACTIVITY_STARTED = "com.solvito.zhaobiao.tiku.action.ACTIVITY_STARTED";
	/**
	 * 广播 Activity stoped 去除控制面板
	 */
	public static final String ACTION_ACTIVITY_STOP = "com.solvito.zhaobiao.tiku.action.ACTIVITY_STOP";
	
	/**
	 * Separate from ACTION_STOP, which reports the user stopping playback. This action's name
	 * targets the playback service itself.
	 */
	public static final String ACTION_STOP_SERVICE = "com.solvito.zhaobiao.tiku.action.PLAY_STOP_SERVICE";
	/**
	 * Intent extra keys carry no package prefix, unlike the actions, so they only need to be
	 * unique within one Intent.
	 */
	public static final String EXTRA_FROM_ANALY = "fromanaly";
	public static final String EXTRA_NEW_MEDIA = "newmedia";
	public static final String EXTRA_NEW_MEDIAPATH = "newmediapath";
	/**
	 * 刷新章节列表的广播
	 */
	public static final String ACTION_CHAPTER_NOTIFYLIST = "com.solvito.zhaobiao.tiku.chapter.folder.notifyKJlist";
	
	/**
	 * 刷新微题库列表的广播
	 */
	public static final String ACTION_LIVE_NOTIFYLIST = "com.solvito.zhaobiao.tiku.live.vod.notifyWTKlist";
	/**
	 * 通知服务刷新列表的广播
	 */
	public static final String ACTION_LIVE_NOTIFYLIST_SERVICE = "com.solvito.zhaobiao.tiku.live.vod.notifylist.service";
	/**
	 * 当用户添加视屏时
	 */
	public static final String ACTION_LIVE_ADD = "com.solvito.zhaobiao.tiku.live.vod.add";
	
	/**
	 * 当用户删除视屏时
	 */
	public static final String ACTION_LIVE_DELETE = "com.solvito.zhaobiao.tiku.live.vod.delete";
	
	/**
	 * 当用户开启视屏下载时
	 */
	public static final String ACTION_LIVE_BEGIN = "com.solvito.zhaobiao.tiku.live.vod.begin";
	
	/**
	 * 当用户停止视屏下载时
	 */
	public static final String ACTION_LIVE_STOP = "com.solvito.zhaobiao.tiku.live.vod.stop";
	
	/**
	 * 上课通知
	 */
	public static final String ACTION_LIVE = "com.solvito.zhaobiao.tiku.live.live";
	
    /**
     * The mock-exam match action leaves out the ".action." segment that the playback actions use,
     * so copy the string exactly when registering for it.
     */
    public static final String ACTION_MoKao_Match = "com.solvito.zhaobiao.tiku.MoKao_Match";
    
    /**
     * 获取当前音乐播放状态
     */
    public static final String ACTION_PLAY_STATE = "com.solvito.zhaobiao.tiku.action.PLAY_STATE";
}
