/*
 * Plays one audio source at a time with a MediaPlayer and is driven entirely by broadcasts:
 * InnerReceiver maps PLAY, PAUSE, STOP, SEEKTO and PLAY_STOP_SERVICE to the methods below. The
 * player's listeners answer with PLAY_STATE, buffering and progress broadcasts. A worker thread
 * broadcasts the current position once a second while the player is playing and otherwise waits on
 * its own monitor; play, seekTo, onPrepared and onDestroy wake it with notify after changing
 * state. isPause separates resuming a paused source from loading a new one, and isFromAnaly makes
 * playback begin at startMills with a duration supplied by the caller instead of read from the
 * player.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 音频播放服务
 */
public class MusicPlayService extends Service {
    /**
     * 缓存百分比
     */
    private int currentPrecent = 0;
    /**
     * 歌曲地址
     */
    private String currentPath = "";
    /**
     * 歌曲播放总时长,以毫秒为单位
     */
    private int totalDuration = 0;
    private MediaPlayer player;
    /**
     * True only after pause() actually paused a playing source; play(false) then resumes instead
     * of reloading, and seekTo restarts playback.
     */
    private boolean isPause;
    private InnerReceiver receiver;
    /**
     * Cleared only when the service is told to stop; together with isPlaying it gates the progress
     * loop.
     */
    private boolean needUpdate;
    /**
     * Keeps the worker thread's outer loop alive; onDestroy clears it and notifies so the thread
     * can leave run.
     */
    private boolean isLooper;
    private Thread workThread;// 用来通知更新seekBar
    /**
     * Taken from the PLAY intent's fromanaly extra; while true, onPrepared seeks to startMills,
     * keeps the caller's totalDuration and leaves playduration out of the PLAY_STATE broadcast.
     */
    private boolean isFromAnaly = false;
    /**
     * Start position in milliseconds for the isFromAnaly case; seekTo also adds it to
     * totalDuration when it computes its limits.
     */
    private int startMills = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isPause = false;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                //通知播放结束
                Intent intent = new Intent("com.solvito.zhaobiao.tiku.action.PLAY_STATE");
                // playState 4 marks the end of playback; onPrepared sends 1 when playback starts.
                intent.putExtra("playState", 4);
                sendBroadcast(intent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        break;
                }
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // ends with the same playState 4 broadcast as a normal finish.
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isFromAnaly) {
                    // The seek is issued before start so playback begins at startMills;
                    // totalDuration keeps the value taken from the intent.
                    player.seekTo(startMills);
                } else {
                    totalDuration = player.getDuration();
                }
                player.start();
                // Wakes the progress thread, which may be waiting because the player was not
                // playing when it last checked.
                synchronized (workThread) {
                    try {
                        workThread.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("com.solvito.zhaobiao.tiku.action.PLAY_STATE");
                intent.putExtra("playState", 1);
                if (!isFromAnaly) {// isFromAnaly时不通知totalDuration
                    intent.putExtra("playduration", totalDuration);
                }
                sendBroadcast(intent);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Kept for seekTo, which only allows seeks into the buffered share of a streamed
                // source.
                currentPrecent = percent;
                Intent intent = new Intent("com.solvito.zhaobiao.tiku.action.CURRENT_MUSIC_CHANGED");
                intent.putExtra("secondaryProgress", percent);
                sendBroadcast(intent);
            }
        });
        //开启一个线程，持续每隔一段时间更新当前播放位置。
        needUpdate = true;
        isLooper = true;
        workThread = new Thread() {
            @Override
            public void run() {
                while (isLooper) {
                    // Sends the position every second while playing; once playback pauses, stops
                    // or ends, the thread falls through to wait.
                    while (needUpdate && player.isPlaying()) {
                        Intent intent = new Intent("com.solvito.zhaobiao.tiku.action.PLAY_UPDATE_PROGRESS");
                        intent.putExtra("currentProgress", player.getCurrentPosition());
                        sendBroadcast(intent);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Inside run, this is the thread object itself, so waiting here uses the same
                    // monitor the other methods lock as workThread.
                    synchronized (this) {
                        try {
                            // Blocks until a notify on workThread; after waking, the outer loop
                            // checks isLooper again before it looks at the player.
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        workThread.start();

        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvito.zhaobiao.tiku.action.PAUSE");
        filter.addAction("com.solvito.zhaobiao.tiku.action.STOP");
        filter.addAction("com.solvito.zhaobiao.tiku.action.PLAY");
        filter.addAction("com.solvito.zhaobiao.tiku.action.SEEKTO");
        filter.addAction("com.solvito.zhaobiao.tiku.action.PLAY_STOP_SERVICE");
        filter.addAction("com.solvito.zhaobiao.tiku.action.ACTIVITY_STARTED");
        filter.addAction("com.solvito.zhaobiao.tiku.action.ACTIVITY_STOP");
        registerReceiver(receiver, filter);

    }

    /**
     * 接受Activity的广播事件
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solvito.zhaobiao.tiku.action.PLAY".equals(action)) {
                // A missing newmedia extra counts as true, so such an intent resets the player and
                // reads a new path from newmediapath.
                boolean b = intent.getBooleanExtra("newmedia", true);
                if (b) {
                    player.reset();
                }
                if (b) {
                    currentPath = intent.getStringExtra("newmediapath");
                    // totalDuration and startMills come from the intent only in this case;
                    // otherwise onPrepared later reads the duration from the player.
                    isFromAnaly = intent.getBooleanExtra("fromanaly", false);
                    if (isFromAnaly) {// from listen analy
                        currentPath = intent.getStringExtra("newmediapath");
                        totalDuration = intent.getIntExtra("playduration", 0);
                        startMills = intent.getIntExtra("playstartmills", 0);
                    }
                }
                MusicPlayService.this.play(b);
            } else if ("com.solvito.zhaobiao.tiku.action.PAUSE".equals(action)) {
                MusicPlayService.this.pause();
            } else if ("com.solvito.zhaobiao.tiku.action.STOP".equals(action)) {
                MusicPlayService.this.stop();
            } else if ("com.solvito.zhaobiao.tiku.action.SEEKTO".equals(action)) {
                int progress = intent.getIntExtra("currentProgress", 0);
                MusicPlayService.this.seekTo(progress);
            } else if ("com.solvito.zhaobiao.tiku.action.PLAY_STOP_SERVICE".equals(action)) {
                // Stops the progress loop before the service shuts down; onDestroy clears the
                // remaining flags.
                needUpdate = false;
                stopSelf();
            }
        }
    }

    /**
     * With a paused source and newMedia false, playback resumes at the paused position. Otherwise
     * the player is reset and reloaded from currentPath: a path containing http: or https: is
     * prepared asynchronously and started in onPrepared, and any other path is prepared and
     * started here. An empty path returns right after the reset, leaving isPause and the worker
     * untouched; loading exceptions are only printed.
     */
    public void play(boolean newMedia) {
        //判断是否为暂停状态，如果是就不会重新播放了，而是继续播放
        if (isPause && !newMedia) {
            player.start();
        } else {
            try {
                player.reset();
                if (currentPath.equals("")) {
                    return;
                }
                // Buffering starts over for the new source, so seekTo does not use the previous
                // source's percentage.
                currentPrecent = 0;
                player.setDataSource(currentPath);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (currentPath.contains("http:") || currentPath.contains("https:")) {
                    player.prepareAsync();
                } else {
                    player.prepare();
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached by both the resume and the reload path; the worker is then woken to start
        // reporting progress.
        isPause = false;
        synchronized (workThread) {
            try {
                workThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a playing source is paused, so a second PAUSE leaves isPause as it is.
     */
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            isPause = true;
        }
    }

    public void stop() {
        player.stop();
        // Clearing isPause makes the next PLAY reload the source rather than resume it; the worker
        // finds the player not playing and goes back to waiting.
        this.isPause = false;
    }

    /**
     * Accepts a target only inside the playable range: tt1 is the full length and tt its buffered
     * part. Example: totalDuration 200000 ms with 50 percent buffered gives tt 100000, so a seek
     * to 150000 is ignored; for a path without http tt equals tt1, so any time below 200000 is
     * taken. In the isFromAnaly case startMills is added to the length first. A seek while paused
     * also restarts playback and wakes the worker.
     */
    public void seekTo(int time) {
        int tt = totalDuration * currentPrecent / 100;
        int tt1 = totalDuration;
        if (isFromAnaly) {
            tt = (totalDuration + startMills) * currentPrecent / 100;
            tt1 = (totalDuration + startMills);
        }
        if (!currentPath.contains("http")) {
            tt = tt1;
        }
        if ((time >= 0 && time < (tt1)) && (time < (tt))) {
            player.seekTo(time);
            if (isPause) {
                player.start();
                isPause = false;
                synchronized (workThread) {
                    try {
                        workThread.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are cleared before notify, so the worker leaves its outer loop as soon as it
        // wakes instead of waiting again.
        isLooper = false;
        needUpdate = false;
        isPause = false;
        synchronized (workThread) {
            try {
                workThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        player.release();
        unregisterReceiver(receiver);
    }
}
