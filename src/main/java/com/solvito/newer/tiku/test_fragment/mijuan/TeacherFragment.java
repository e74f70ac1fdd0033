/*
 * Lists the paper's teachers in the shared list layout, one inflated row each with name,
 * introduction and a portrait that the app's image loader fetches from its address. When there is
 * no data or no teacher, it shows the no-teacher text instead.
 */
package com.solvito.newer.tiku.test_fragment.mijuan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

/**
 * 老师: the paper's teachers with portrait and introduction.
 */
public class TeacherFragment extends MiJuanBaseFragment {

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_mijuan_list;
	}

	@Override
	protected void initWidget(View root) {
		LinearLayout list = (LinearLayout) root.findViewById(R.id.layout_mijuan_list);
		TextView empty = (TextView) root.findViewById(R.id.text_mijuan_empty);
		empty.setText(R.string.mijuan_no_teacher);
		if (mData == null || mData.getTeacherList().isEmpty()) {
			empty.setVisibility(View.VISIBLE);
			return;
		}
		empty.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (TongGuanMiJuanResponse.TeacherItem teacher : mData.getTeacherList()) {
			// With attachToRoot false the row only takes its layout params from list; addView
			// below attaches it.
			View row = inflater.inflate(R.layout.item_mijuan_teacher, list, false);
			((TextView) row.findViewById(R.id.text_teacher_name)).setText(teacher.TeacherName);
			((TextView) row.findViewById(R.id.text_teacher_intro)).setText(teacher.Introduce);
			// The image loader fills the portrait after the row is added, using
			// Utils.optionNewHead as its display options.
			ExamApplication.imageLoader.displayImage(teacher.Portrait,
					(ImageView) row.findViewById(R.id.image_teacher_portrait), Utils.optionNewHead);
			list.addView(row);
		}
	}
}
