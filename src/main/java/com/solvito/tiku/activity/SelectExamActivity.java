/*
 * Multi-select subject picker built on SelectListActivity: each SubjectEntities entry becomes a
 * SlidingMenuEaxmListInfo whose selected flag drives its tick, and a tap only flips that flag.
 * Both the title back button and the back key go through submit. submit stores the selected
 * subjects in StaticMemberUtils and returns 200, or keeps the screen open while nothing is
 * selected.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择考试科目（单级）：列出本考试的科目，可多选；返回时把选中的科目存入 StaticMemberUtils，
 * 以结果码 200 返回。调用者用 "subjectId" 传入当前科目，它预先选中。
 */
public class SelectExamActivity extends SelectListActivity<SlidingMenuEaxmListInfo> {
	private int mSubjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exam);
		mSubjectId = getIntent().getIntExtra("subjectId", 0);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		initList((ListView) findViewById(R.id.list_exam), "正在获取考试科目", R.string.url_user_parent_subject, "SubjectEntities");
	}

	/**
	 * Sending the back key through submit means the selection cannot be left without the
	 * at-least-one check.
	 */
	@Override
	public void onBackPressed() {
		submit();
	}

	/** 没有加载到科目时直接返回；否则至少要选一门，选中的科目存入 StaticMemberUtils 后返回 200。 */
	private void submit() {
		// An empty list, whether the load failed or is still running, lets the user leave without
		// result 200.
		if (mList.isEmpty()) {
			onBackTopPressed();
			return;
		}
		List<SlidingMenuEaxmListInfo> selected = new ArrayList<SlidingMenuEaxmListInfo>();
		for (SlidingMenuEaxmListInfo info : mList) {
			if (info.isSelect()) {
				selected.add(info);
			}
		}
		// The screen stays open so the user can tick a subject.
		if (selected.isEmpty()) {
			MyToast.show(this, "你没有选择任何考试,至少选择一门考试", Toast.LENGTH_SHORT);
			return;
		}
		StaticMemberUtils.setSlidingMenuExamList(selected);
		setResult(200);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected String failedText() {
		return "考试科目加载失败";
	}

	@Override
	protected SlidingMenuEaxmListInfo parseItem(JSONObject json) {
		SlidingMenuEaxmListInfo info = new SlidingMenuEaxmListInfo();
		info.setExamName(json.optString("SubjectName"));
		info.setSubjectID(json.optInt("SubjectId"));
		// A subject is preselected when the server marks it IsSelect 1 or when its SubjectId
		// equals the passed subjectId, e.g. subjectId 7 ticks subject 7 even with IsSelect 0.
		info.setSelect(json.optInt("IsSelect") == 1 || info.getSubjectID() == mSubjectId);
		return info;
	}

	@Override
	protected String itemName(SlidingMenuEaxmListInfo info) {
		return info.getExamName();
	}

	@Override
	protected long itemId(SlidingMenuEaxmListInfo info) {
		return info.getSubjectID();
	}

	@Override
	protected boolean isChecked(SlidingMenuEaxmListInfo info) {
		return info.isSelect();
	}

	@Override
	protected void onItemSelected(SlidingMenuEaxmListInfo info) {
		// A tap toggles the flag rather than setting it, so a second tap removes the tick; the
		// adapter refresh redraws it.
		info.setSelect(!info.isSelect());
		mAdapter.notifyDataSetChanged();
	}
}
