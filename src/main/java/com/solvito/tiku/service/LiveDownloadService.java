/*
 * Keeps a VodDownLoader alive for the life of the service. At creation it resumes queued items,
 * and LiveReceiver then takes add, delete, begin, stop and refresh requests as broadcasts. The
 * downloader reports back through the OnDownloadListener callbacks, and the prepare, start, stop,
 * error and finish callbacks copy the new state into the LiveVod row that DatabaseUtil holds under
 * the same download id. After each request except add, and after each callback, notifyData
 * snapshots the downloader's whole list and broadcasts it, so listeners receive the full list
 * rather than a change. onDestroy unregisters the receiver before releasing the downloader.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadService extends Service implements VodDownLoader.OnDownloadListener{
	private static final String TAG = "DownloadService";
	/**
	 * Holds the LiveVod rows keyed by download id; each state callback reads a row through it,
	 * changes the status and writes it back under the same id.
	 */
	private DatabaseUtil baseUtil;
	private static final int DURTIME = 2 * 1000;
	private VodDownLoader mVodDownLoader;
	private String currentVodId;
	private LiveReceiver receiver;
	private IntentFilter filter;
	/**
	 * Static, so the sequence number attached to each list broadcast keeps counting across service
	 * instances in the same process; it grows by one per broadcast.
	 */
	private static int index;
	@Override
	public void onCreate() {
		super.onCreate();
		baseUtil = new DatabaseUtil(this);
		ChatResource.initChatResource(LiveDownloadService.this);
		// The service passes itself as the listener, so the onDL callbacks below receive this
		// loader's events.
		mVodDownLoader = VodDownLoader.instance(this, this, null);// 创建下载器
		mVodDownLoader.setAutoDownloadNext(true);
		
		// 继续未完成的下载项
		List<VodDownLoadEntity> downList = mVodDownLoader.getDownloadList();
		// Items left in START, BEGIN, WAIT or DENY state are restarted; an item in any other state
		// is left as it is.
		for (int i = 0; i < downList.size(); i++) {
			if (downList.get(i).getnStatus() == VodDownLoadStatus.START.getStatus()
					|| downList.get(i).getnStatus() == VodDownLoadStatus.BEGIN.getStatus()
					|| downList.get(i).getnStatus() == VodDownLoadStatus.WAIT.getStatus()
					|| downList.get(i).getnStatus() == VodDownLoadStatus.DENY.getStatus()) {
				mVodDownLoader.download(downList.get(i).getDownLoadId());
			}
		}
		
        // 注册下载通知的广播接收器
    	receiver = new LiveReceiver();
		// Each action added here has a matching branch in LiveReceiver; an action registered
		// without a branch would be received and ignored.
		filter = new IntentFilter();
		filter.addAction("com.solvito.zhaobiao.tiku.live.vod.add");
		filter.addAction("com.solvito.zhaobiao.tiku.live.vod.delete");
		filter.addAction("com.solvito.zhaobiao.tiku.live.vod.begin");
		filter.addAction("com.solvito.zhaobiao.tiku.live.vod.stop");
		filter.addAction("com.solvito.zhaobiao.tiku.live.vod.notifylist.service");
		registerReceiver(receiver, filter);
	}

	/**
	 * Turns broadcast requests into downloader calls. Every branch except add ends with notifyData
	 * so listeners see the changed list at once, while add relies on the downloader's later
	 * callbacks to send updates.
	 */
	protected class LiveReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("LiveLoad", "action: " + action);
			
			if("com.solvito.zhaobiao.tiku.live.vod.add".equals(action)){  //添加下载项
				String vodId = intent.getStringExtra("vodId");
				download(vodId);
			} else if("com.solvito.zhaobiao.tiku.live.vod.delete".equals(action)){  //删除下载项
				ArrayList<String> vodids = intent.getStringArrayListExtra("vodlist");
				// The whole list of ids goes to the downloader in a single delete call.
				mVodDownLoader.delete(vodids);
				notifyData(1);
			} else if ("com.solvito.zhaobiao.tiku.live.vod.begin".equals(action)) {//开始下载
				mVodDownLoader.download(intent.getStringExtra("vodId"));
				notifyData(2);
			} else if ("com.solvito.zhaobiao.tiku.live.vod.stop".equals(action)) {//停止下载
				mVodDownLoader.stop(intent.getStringExtra("vodId"));
				notifyData(3);
			} else if ("com.solvito.zhaobiao.tiku.live.vod.notifylist.service".equals(action)) {//通知数据
				notifyData(4);
			}
		}
		
	}
	
	//下载完成后把下载状态改为已下载
	@Override
	public void onDLFinish(String downLoadId, String localPath) {
		LiveVod vodEntization = baseUtil.queryByVodId(downLoadId);
		// The finish status is stored as its decimal string, together with the local path of the
		// saved file.
		vodEntization.status = VodDownLoadStatus.FINISH.getStatus() + "";
	    vodEntization.localPath = localPath;
	    baseUtil.UpdateVodId(vodEntization,downLoadId);
		notifyData(5);
		Log.v("LiveLoad","vodBean.status -- " +vodEntization.status + ", localPath= " + localPath);
	}

	@Override
	public void onDLPosition(String downLoadId, int position) {
		notifyData(6);
	}

	@Override
	public void onDLPrepare(String downLoadId) {
		GenseeLog.i(TAG, "onDLPrepare downLoadId = " + downLoadId);
		currentVodId = downLoadId;
		LiveVod vodEntization = baseUtil.queryByVodId(downLoadId);
		// Stores the literal string "100" rather than a VodDownLoadStatus value, unlike the other
		// callbacks.
		vodEntization.status = "100";
	    baseUtil.UpdateVodId(vodEntization,downLoadId);
	    notifyData(7);
	}

	@Override
	public void onDLStart(String downLoadId) {
		GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);
		LiveVod vodEntization = baseUtil.queryByVodId(downLoadId);
		vodEntization.status = VodDownLoadStatus.START.getStatus() + "";
	    baseUtil.UpdateVodId(vodEntization,downLoadId);
		notifyData(8);
	}

	@Override
	public void onDLStop(String downLoadId) {
		LiveVod vodEntization = baseUtil.queryByVodId(downLoadId);
		//状态为空时不再处理
		if(!"".equals(vodEntization.status)){
			vodEntization.status = VodDownLoadStatus.STOP.getStatus() + "";
		    baseUtil.UpdateVodId(vodEntization,downLoadId);
		    notifyData(9);
		}
	}

	@Override
	public void onDLError(String downLoadId, int errorType) {
		LiveVod vodEntization = baseUtil.queryByVodId(downLoadId);
		// errorType is not stored; every error becomes the same FAILED status.
		vodEntization.status = VodDownLoadStatus.FAILED.getStatus() + "";
	    baseUtil.UpdateVodId(vodEntization,downLoadId);
		notifyData(10);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		mVodDownLoader.release();
		mVodDownLoader = null;
		super.onDestroy();
	}
	
	/**
	 * Starts or queues one recording and turns the loader's result code into a toast: codes 1, 3,
	 * 4, 5 and 6 each show their own message, and any other code shows nothing. The loader call
	 * runs under the service's monitor, so two calls through this method cannot enter it at once.
	 */
	private void download(String vodid) {
		mVodDownLoader.setAutoDownloadNext(true);
		synchronized (this) {
			int result = mVodDownLoader.download(vodid);
			switch (result) {
			case 1:
				Toast.makeText(LiveDownloadService.this,
						"录制件已在下载队列中", DURTIME).show();
				break;
			case 3:
				Toast.makeText(LiveDownloadService.this,
						"SD卡异常", DURTIME).show();
				break;
			case 4:
				Toast.makeText(LiveDownloadService.this,
						"目标不存在", DURTIME).show();
				break;
			case 5:
				Toast.makeText(LiveDownloadService.this,
						"传入参数为空", DURTIME).show();
				break;
			case 6:
				Toast.makeText(LiveDownloadService.this,
						"下载地址为空", DURTIME).show();
				break;
			}
		}
	}
	
	/**
	 * Builds a fresh snapshot on each call: every entry of the loader's list becomes one
	 * VodDownEntity carrying status, subject, percent, id and length, in the loader's order. The
	 * tag only decides whether the size and names are logged first (5, after a finish); it is not
	 * sent. An empty loader list still sends a broadcast with an empty list.
	 */
	private void notifyData(int tag){
		List<VodDownLoadEntity> downList = mVodDownLoader.getDownloadList();
		List<VodDownEntity> ventity = new ArrayList<VodDownEntity>();
		if(tag==5){
			Log.v("LiveLoad", "downloadList : "+ downList.size());
			for(int i = 0;i<downList.size();i++){
				Log.e("LiveLoadDownload", "downloadList : "+ downList.get(i).getNickName());
			}
		}
		for (int i = 0; i < downList.size(); i++) {
			VodDownEntity vodentity = new VodDownEntity();
			Log.e("LiveLoadDownload", "downloadList : "+ downList.get(i).getNickName());
			vodentity.getnStatus = downList.get(i).getnStatus();
			vodentity.getVodSubject = downList.get(i).getVodSubject();
			vodentity.getnPercent = downList.get(i).getnPercent();
			vodentity.getDownloadId = downList.get(i).getDownLoadId();
			vodentity.getnLength = downList.get(i).getnLength();
			ventity.add(vodentity);
		}
		Intent intent = new Intent(
				"com.solvito.zhaobiao.tiku.live.vod.notifyWTKlist");
		// ArrayList is Serializable, so the whole list travels as one extra, next to a fixed flag
		// of 0 and the running index.
		intent.putExtra("vodentity", (Serializable) ventity);
		intent.putExtra("flag",0);
		intent.putExtra("index",index++);
		sendBroadcast(intent);
	}
}
