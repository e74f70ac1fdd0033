/*
 * Lists the papers and videos of one bought pass paper. show passes the paper's id as a string,
 * and initArgs closes the screen when the id is absent. initWidget wires both lists and the
 * loading dialog, and initData fetches the content and refills mPapers and mVideos. Each tap is
 * checked with isOpen against the item's OpenTime. Before that time a toast shows when the item
 * opens; after it, a paper opens the paper screen and a video opens the player with a one-item
 * list.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.adapter.TongGuanMijuanAdapter;
import com.solvito.newer.tiku.adapter.TongGuanVedioAdapter;
import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.util.NetWorkUtils;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.CCPlayChapterActivity;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.info.MiJuanVedioInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通关密卷 as bought: its papers and videos, each open from its OpenTime on. An open paper starts
 * the paper screen, an open video the player.
 */
public class TongGuanMiJuanActivity extends BaseActivity {

	public static final String MIJUAN_ID = "MIJUAN_ID";

	/** A paper of the pass paper. */
	public static class PaperInfo {
		public int PaperId;
		public String PaperName;
		public int Diffcult;
		public String OpenTime;

		public static PaperInfo parse(JSONObject o) {
			PaperInfo info = new PaperInfo();
			info.PaperId = o.optInt("PaperId");
			info.PaperName = o.optString("PaperName");
			info.Diffcult = o.optInt("Diffcult");
			info.OpenTime = o.optString("OpenTime");
			return info;
		}
	}

	/** The papers and videos of a bought pass paper. */
	public static class Content {
		public String name;
		/**
		 * final and filled by parse; an absent PaperList or VideoList leaves the matching list
		 * empty.
		 */
		public final List<PaperInfo> papers = new ArrayList<PaperInfo>();
		public final List<MiJuanVedioInfo> videos = new ArrayList<MiJuanVedioInfo>();

		public static Content parse(JSONObject json) {
			Content content = new Content();
			content.name = json.optString("TongGuanMiJuanName");
			JSONArray a = json.optJSONArray("PaperList");
			for (int i = 0; a != null && i < a.length(); i++)
				content.papers.add(PaperInfo.parse(a.optJSONObject(i)));
			a = json.optJSONArray("VideoList");
			for (int i = 0; a != null && i < a.length(); i++)
				content.videos.add(MiJuanVedioInfo.parse(a.optJSONObject(i)));
			return content;
		}
	}

	private String mMiJuanId;
	/**
	 * The click handlers index these lists by adapter position, so they must hold the items the
	 * adapters show. success refills them in place and then notifies each adapter.
	 */
	private final List<PaperInfo> mPapers = new ArrayList<PaperInfo>();
	private final List<MiJuanVedioInfo> mVideos = new ArrayList<MiJuanVedioInfo>();
	private TongGuanMijuanAdapter mPaperAdapter;
	private TongGuanVedioAdapter mVideoAdapter;
	private TextView mTitle;
	private MyDialog mLoading;

	public static void show(Activity activity, String miJuanId) {
		Intent intent = new Intent(activity, TongGuanMiJuanActivity.class);
		intent.putExtra(MIJUAN_ID, miJuanId);
		activity.startActivity(intent);
	}

	@Override
	protected boolean initArgs(Bundle bundle) {
		// With no extras or no MIJUAN_ID string, initArgs returns false, and BaseActivity then
		// finishes the screen before any layout is set.
		mMiJuanId = bundle == null ? null : bundle.getString(MIJUAN_ID);
		return mMiJuanId != null;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_tongguan_mijuan;
	}

	@Override
	protected void initWidget() {
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPaperAdapter = new TongGuanMijuanAdapter(mPapers);
		mPaperAdapter.setOnItemClickListener(new TongGuanMijuanAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openPaper(mPapers.get(position));
			}
		});
		RecyclerView papers = (RecyclerView) findViewById(R.id.recycler_papers);
		papers.setLayoutManager(new LinearLayoutManager(this));
		papers.setAdapter(mPaperAdapter);
		mVideoAdapter = new TongGuanVedioAdapter(mVideos);
		mVideoAdapter.setOnItemClickListener(new TongGuanVedioAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				playVideo(mVideos.get(position));
			}
		});
		RecyclerView videos = (RecyclerView) findViewById(R.id.recycler_videos);
		videos.setLayoutManager(new LinearLayoutManager(this));
		videos.setAdapter(mVideoAdapter);
		// Created here because initData, which BaseActivity runs after initWidget, shows it at
		// once.
		mLoading = new MyDialog(this, R.style.dialog);
		mLoading.setTextTip("正在加载,请稍后...");
	}

	@Override
	protected void initData() {
		mLoading.show();
		NetWorkUtils.getInstance().getTongGuanMiJuanContent(mMiJuanId, new NetWorkUtils.Callback<JSONObject>() {
			@Override
			public void success(JSONObject json) {
				// Parsing comes first; then the loading dialog closes, and the title and both
				// lists are replaced with the new content.
				Content content = Content.parse(json);
				mLoading.dismiss();
				mTitle.setText(content.name);
				mPapers.clear();
				mPapers.addAll(content.papers);
				mPaperAdapter.notifyDataSetChanged();
				mVideos.clear();
				mVideos.addAll(content.videos);
				mVideoAdapter.notifyDataSetChanged();
			}

			@Override
			public void failed(String failedReason) {
				// On failure the lists keep what they held, and the service's reason is shown as a
				// toast.
				mLoading.dismiss();
				MyToast.show(TongGuanMiJuanActivity.this, failedReason, Toast.LENGTH_SHORT);
			}
		});
	}

	private static boolean isOpen(String openTime) {
		// OpenTime is read in the yyyy-MM-dd'T'HH:mm:ss form. The test is <=, so a time equal to
		// the current time already counts as open.
		return Utils.date2TimeStamp2(openTime, "yyyy-MM-dd'T'HH:mm:ss") <= System.currentTimeMillis();
	}

	private void openPaper(PaperInfo paper) {
		if (!isOpen(paper.OpenTime)) {
			// The T separator is swapped for a space so that the toast reads as a date followed by
			// a time.
			MyToast.show(this, getString(R.string.mijuan_not_open, paper.OpenTime.replace('T', ' ')), Toast.LENGTH_SHORT);
			return;
		}
		Bundle bundle = new Bundle();
		// These extras describe the paper for the paper screen that IntentUtil starts; the subject
		// comes from ExamApplication's account info.
		bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
		bundle.putInt("PaperId", paper.PaperId);
		bundle.putString("DisplayTitle", paper.PaperName);
		bundle.putInt("ExamType", 29);
		bundle.putString("ParseMark", "PaperResult");
		IntentUtil.startDisplayPapersAcitvity(this, bundle);
	}

	private void playVideo(MiJuanVedioInfo video) {
		if (!isOpen(video.OpenTime)) {
			MyToast.show(this, getString(R.string.mijuan_not_open, video.OpenTime.replace('T', ' ')), Toast.LENGTH_SHORT);
			return;
		}
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// The player takes a list; this one holds only the tapped video, with its id, its name and
		// the current subject, and the other arguments are fixed at -10 or empty.
		list.add(new DownloadInfo(video.VideoId, -10, -10, "", video.VideoName, -10, -10,
				ExamApplication.getSubjectID()));
		Intent intent = new Intent(this, CCPlayChapterActivity.class);
		intent.putParcelableArrayListExtra("CCDownloadInfoList", list);
		startActivity(intent);
	}
}
