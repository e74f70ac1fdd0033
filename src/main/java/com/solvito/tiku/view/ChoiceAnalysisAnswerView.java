/*
 * Shows one answer option, a key label and its value text, for reviewing a question. The
 * three-argument constructor inflates the shared option layout. setUI then has resetMode pick the
 * key background and colors from ConfigExam.bNightMode, the question type and the selected flag,
 * and setData fills in the text. The chosen resource ids live in three int fields that resetMode
 * writes and setUI reads, so resetMode must run before they are applied.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

public class ChoiceAnalysisAnswerView extends LinearLayout{
	private TextView mTvKey;
	private ExamTextView mTvValue;
	private TextView mTvValue1;
	private Context mContext;
	private PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo;
	private int TvValueColor;
	private int TvKeyColor;
	private int TvKeyBg;
	
	/**
	 * This constructor and the next neither store a context nor inflate the layout. The child view
	 * fields therefore stay null, and setPaperQuestionKeyValueInfo would fail on such an instance.
	 */
	public ChoiceAnalysisAnswerView(Context context) {
		super(context);
		
	}
	
	
	public ChoiceAnalysisAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ChoiceAnalysisAnswerView(Context context, PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		super(context);
		mContext = context;
		mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		// With a null context nothing is inflated and the view stays empty.
		if(context != null){
			initView();
		}
	}
	
	private void initView(){
		// Clears any children first so that inflating again would not stack a second copy of the
		// layout.
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_choice_answer_adapter, null);
		mTvKey = (TextView) view.findViewById(R.id.tv_choice_key);
		mTvValue = (ExamTextView) view.findViewById(R.id.tv_choice_value);
		mTvValue1 = (TextView) view.findViewById(R.id.tv_choice_value1);
		addView(view);
		setUI();
		setData();
	}
	
	/**
	 * The value is trimmed before both the image test and display, so surrounding whitespace never
	 * reaches either view; a null value from getValue throws on trim.
	 */
	private void setData(){
		// Values containing images go to the ExamTextView, plain text to the simple TextView
		if(mPaperQuestionKeyValueInfo.getValue().trim().contains("<img ")){
			mTvValue.setVisibility(View.VISIBLE);
			mTvValue1.setVisibility(View.GONE);
			mTvValue.init(mContext);
			mTvValue.setText(mPaperQuestionKeyValueInfo.getValue().trim());
		} else {
			mTvValue1.setVisibility(View.VISIBLE);
			mTvValue.setVisibility(View.GONE);
			mTvValue1.setText(mPaperQuestionKeyValueInfo.getValue().trim());
		}
		mTvKey.setText(mPaperQuestionKeyValueInfo.getKey());
	}
	
	/**
	 * Only restyles: setUI recomputes the background and colors for the new info, but the key and
	 * value text keep what setData wrote at construction.
	 */
	public void setPaperQuestionKeyValueInfo(PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		setUI();
	}

	public PaperQuestionKeyValueInfo getPaperQuestionKeyValueInfo() {
		return mPaperQuestionKeyValueInfo;
	}
	
	private void setUI(){
		if (mPaperQuestionKeyValueInfo != null) {
			resetMode(mPaperQuestionKeyValueInfo);
			mTvKey.setBackgroundResource(TvKeyBg);
			mTvKey.setTextColor(mContext.getResources().getColor(TvKeyColor));
			// The text size from ConfigExam applies only to the plain TextView, not to the
			// ExamTextView.
			mTvValue1.setTextSize(ConfigExam.TypefaceSize);
			mTvValue.setTextColor(mContext.getResources().getColor(TvValueColor));
			mTvValue1.setTextColor(mContext.getResources().getColor(TvValueColor));
		}
		
	}
	
	/**
	 * Only question types 10, 20 and 35 set TvKeyBg. For any other type the field keeps its
	 * previous value, which is 0 on the first call, and setBackgroundResource(0) removes the
	 * background.
	 */
	private void resetMode(PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo){
		if (ConfigExam.bNightMode) {// 夜间状态
			TvValueColor = R.color.yj_gray_two;
			// Night mode starts from a day key color, and types other than 10, 20 and 35 keep it.
			TvKeyColor = R.color.yj_analysis_key_select_day;
			if (mPaperQuestionKeyValueInfo.getQuestionType() == 10) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_night;
					TvKeyBg = R.drawable.option_btn_single_disable_checked_night;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_night;
					TvKeyBg = R.drawable.option_btn_single_unchecked_night;
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 20) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_night;
					TvKeyBg = R.drawable.option_btn_multi_disable_night;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_night;
					TvKeyBg = R.drawable.option_btn_multi_disable_unselect_night;
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 35) {
				// 布丁项
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_night;
					TvKeyBg = R.drawable.option_btn_analysis_buding_select_night;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_night;
					TvKeyBg = R.drawable.option_btn_analysis_buding_normal_night;
				}
			}
		} else {//　日间状态
			// Selected options keep this default key color; only unselected ones switch to an
			// unselect color.
			TvValueColor = R.color.yj_black_papers_day;
			TvKeyColor = R.color.yj_analysis_key_select_day;
			if (mPaperQuestionKeyValueInfo.getQuestionType() == 10) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_day;
					TvKeyBg = R.drawable.option_btn_disable_single_checked;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_day;
					TvKeyBg = R.drawable.option_btn_single_disable;
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 20) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_day;
					TvKeyBg = R.drawable.option_btn_multi_disable_day;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_day;
					TvKeyBg = R.drawable.option_btn_multi_disable;
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 35) {
				// 布丁项
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_day;
					TvKeyBg = R.drawable.option_btn_analysis_buding_select;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_day;
					TvKeyBg = R.drawable.option_btn_analysis_buding_normal;
					}
				}
			}
		}
}
