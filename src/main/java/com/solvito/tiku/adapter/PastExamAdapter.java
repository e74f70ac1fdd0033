/*
 * Binds one row per past paper: its name, how many users took it, and a state text chosen from the
 * user's counts. setPastExamInfoList swaps the list and refreshes; a null list shows no rows.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * Rows of past papers: the name, how many took it, and the user's state of the paper
 * (finished N times, in progress, or not started).
 */
public class PastExamAdapter extends BaseAdapter {
	private final Context mContext;
	private List<PastExamInfo> mList;

	public PastExamAdapter(Context context, List<PastExamInfo> list) {
		mContext = context;
		mList = list;
	}

	public void setPastExamInfoList(List<PastExamInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_past_exam_item, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_past_exam_name);
		TextView tvCount = (TextView) convertView.findViewById(R.id.tv_past_exam_count);
		TextView tvState = (TextView) convertView.findViewById(R.id.tv_past_exam_state);
		PastExamInfo info = mList.get(position);
		tvName.setText(info.getPaperName());
		tvCount.setText(mContext.getString(R.string.past_exam_user_count, info.getExamUserCount()));
		// An unfinished attempt wins over finished ones: with UnFinishCount 1 and FinishCount 3
		// the row says in progress; the finished count shows only when nothing is unfinished, and
		// with both counts 0 it says not started.
		if (info.getUnFinishCount() > 0)
			tvState.setText(R.string.past_exam_unfinished);
		else if (info.getFinishCount() > 0)
			tvState.setText(mContext.getString(R.string.past_exam_finished, info.getFinishCount()));
		else
			tvState.setText(R.string.past_exam_not_started);
		// Only the name follows night mode; the colour is chosen per bind, so a mode change shows
		// after a refresh.
		int color = ConfigExam.bNightMode ? R.color.yj_black_text_night : R.color.yj_black_one;
		tvName.setTextColor(mContext.getResources().getColor(color));
		return convertView;
	}
}
