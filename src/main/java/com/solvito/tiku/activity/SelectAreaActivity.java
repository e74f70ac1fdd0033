/*
 * Province picker built on SelectListActivity: each AreaModels entry becomes a ProviceInfo, the
 * row matching mAreaId gets a tick, and a tap saves the choice and closes the screen. The starting
 * area comes from the "areaId" extra and defaults to the province already stored in
 * ExamApplication.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.ProviceInfo;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.zhaobiao.R;

import org.json.JSONObject;

/**
 * 选择考区（报考地）：列出各省份，点选后保存到 ExamApplication 并以结果码 100 返回。
 * 调用者可用 "areaId" 传入当前考区，列表中打勾显示。
 */
public class SelectAreaActivity extends SelectListActivity<ProviceInfo> {
	private int mAreaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		mAreaId = getIntent().getIntExtra("areaId", ExamApplication.getProvinceID());
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
		// This must follow setContentView, because initList needs the list view from this layout.
		initList((ListView) findViewById(R.id.lv_area), "正在获取考区", R.string.url_province_city_list, "AreaModels");
	}

	@Override
	protected String failedText() {
		return "考区列表加载失败";
	}

	@Override
	protected ProviceInfo parseItem(JSONObject json) {
		ProviceInfo area = new ProviceInfo();
		area.Province = json.optString("Province");
		area.ProvinceID = json.optInt("ProvinceID");
		return area;
	}

	@Override
	protected String itemName(ProviceInfo area) {
		return area.Province;
	}

	@Override
	protected long itemId(ProviceInfo area) {
		return area.ProvinceID;
	}

	@Override
	protected boolean isChecked(ProviceInfo area) {
		// Rows whose ProvinceID equals mAreaId get a tick. The tick never moves on a tap, because
		// the screen closes at once.
		return area.ProvinceID == mAreaId;
	}

	@Override
	protected void onItemSelected(ProviceInfo area) {
		// The province id is stored both as the province and as the exam area id.
		ExamApplication.setProvinceID(area.ProvinceID);
		ExamApplication.setProvince(area.Province);
		ExamApplication.setExamAreaId(area.ProvinceID);
		// 完善信息（PerfectUserInfoActivity）按用户读取报考地
		MySharedPreferences.getMySharedPreferences(this).setIntValue("AreaID" + ExamApplication.getAccountInfo().userId, area.ProvinceID);
		// 只选到省级考区，清除之前选的城市
		ExamApplication.setCityID(0);
		ExamApplication.setCityName("");
		// Result code 100 carries no data; the choice travels only through ExamApplication and the
		// preferences.
		setResult(100);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
}
