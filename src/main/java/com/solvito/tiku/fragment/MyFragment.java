package com.solvito.tiku.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.listener.OnPagePosition;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.StaticMemberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sliding answer-sheet menu of the analysis screen: one cell per question of the paper on
 * screen (StaticMemberUtils), numbered in order; a tap opens that question's page (OnPagePosition)
 * and closes the menu. setData reloads the
 * questions, setBg follows the day/night mode. Subclasses choose how the cells are coloured.
 */
public abstract class MyFragment extends Fragment {
	/**
	 * Filled in place, so the adapter always works on this same list.
	 */
	protected final List<PaperXiaoTiInfo> mQuestions = new ArrayList<PaperXiaoTiInfo>();
	private GridView mGridView;
	private BaseAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = new GridView(getActivity());
		mGridView.setNumColumns(5);
		// 12 dp in pixels. At density 2.0 this gives 24 px of padding and spacing.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mGridView.setPadding(pad, pad, pad, pad);
		mGridView.setVerticalSpacing(pad);
		mGridView.setHorizontalSpacing(pad);
		mAdapter = new SheetAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell position counts only questions with an id. indexOf maps it back to the
				// full list the pages follow: with [id 0, q1, q2], tapping cell 0 (q1) opens page
				// 1. A question no longer in the list gives -1.
				List<PaperXiaoTiInfo> pages = StaticMemberUtils.getPaperXiaoTiInfoList();
				// Only an activity implementing OnPagePosition is told the page.
				if (getActivity() instanceof OnPagePosition && pages != null) {
					((OnPagePosition) getActivity()).onPagePosition(pages.indexOf(mQuestions.get(position)));
				}
				if (getActivity() instanceof SlidingFragmentActivity) {
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
				}
			}
		});
		// Both run after mAdapter and mGridView exist. Calls made before onCreateView only load
		// the list or do nothing.
		setData();
		setBg();
		return mGridView;
	}

	/** Reloads the questions of the paper on screen (those with a question id). */
	public void setData() {
		mQuestions.clear();
		List<PaperXiaoTiInfo> list = StaticMemberUtils.getPaperXiaoTiInfoList();
		if (list != null) {
			for (PaperXiaoTiInfo info : list) {
				// A question id of 0 gets no cell.
				if (info.getQuestionId() != 0) {
					mQuestions.add(info);
				}
			}
		}
		// Null until onCreateView, which shows the loaded list itself.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** Sets the background for the day or night mode. */
	public void setBg() {
		// Null until onCreateView, which applies the mode itself.
		if (mGridView != null) {
			mGridView.setBackgroundColor(ConfigExam.bNightMode ? Color.parseColor("#222222")
					: Color.parseColor("#F5F5F5"));
		}
	}

	/** The state of the user's answer to the question: -1 not answered, 0 wrong, else right. */
	protected int answerState(PaperXiaoTiInfo info) {
		Map<String, Object> map = StaticMemberUtils.getPaperMap();
		// A missing map or entry means not answered. Any other value type in the entry fails the
		// cast below.
		Object answer = map == null ? null : map.get("analysis__UserAnswer" + info.getRealQuestionId());
		if (answer == null) {
			return -1;
		}
		return ((PapersAnalysisUserAnswerInfo) answer).getIsState();
	}

	/** The background colour of a question's cell. */
	protected abstract int cellColor(PaperXiaoTiInfo info);

	private class SheetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are always TextViews made below.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
				cell.setTextColor(Color.WHITE);
			}
			// Numbers follow the filtered list, so questions without an id take no number.
			cell.setText(String.valueOf(position + 1));
			// Set every time, because a recycled cell keeps its old colour.
			cell.setBackgroundColor(cellColor(mQuestions.get(position)));
			return cell;
		}
	}
}
