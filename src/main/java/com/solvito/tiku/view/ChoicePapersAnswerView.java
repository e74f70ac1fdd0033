/*
 * Shows one answer option, a key label and its value text, while a paper is being answered. It
 * follows the same flow as the analysis view: the constructor inflates the shared option layout,
 * setUI asks resetMode for resource ids based on night mode, question type and selection and then
 * applies them, and setData fills in the text. It adds an exclusion state: an option that is not
 * selected but is marked excluded gets the exclusion color on both key and value, plus an
 * exclusion background.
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

public class ChoicePapersAnswerView extends LinearLayout{
	private TextView mTvKey;
	private ExamTextView mTvValue;
	private TextView mTvValue1;
	private Context mContext;
	
	
	
	/**
	 * Neither this constructor nor the next stores a context or inflates anything, so
	 * setPaperQuestionKeyValueInfo needs an instance made by the three-argument constructor.
	 */
	public ChoicePapersAnswerView(Context context) {
		super(context);
		
	}
	
	public ChoicePapersAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	private PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo;

	public ChoicePapersAnswerView(Context context, PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		super(context);
		mContext = context;
		mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		// Unlike the analysis view, the context is not checked for null before inflating.
		initView();
	}
	
	private void initView(){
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
	 * Restyles only; the text set by setData at construction stays unchanged.
	 */
	public void setPaperQuestionKeyValueInfo(PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		setUI();
	}
	
	/**
	 * The value is trimmed before both the image test and display, and a null value throws on
	 * trim.
	 */
	private void setData() {
		// Values containing images go to the ExamTextView, plain text to the simple TextView
		if (mPaperQuestionKeyValueInfo.getValue().trim().contains("<img ")) {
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
	
	public PaperQuestionKeyValueInfo getPaperQuestionKeyValueInfo() {
		return mPaperQuestionKeyValueInfo;
	}
	
	/**
	 * resetMode writes these resource ids and setUI reads them right after. resetMode resets the
	 * two colors on every call but never resets TvKeyBg.
	 */
	private int TvValueColor;
	private int TvKeyColor;
	private int TvKeyBg;
	private void setUI(){
		if (mPaperQuestionKeyValueInfo != null) {
			resetMode(mPaperQuestionKeyValueInfo);
			mTvKey.setBackgroundResource(TvKeyBg);
			mTvKey.setTextColor(mContext.getResources().getColor(TvKeyColor));
			mTvValue.setTextColor(mContext.getResources().getColor(TvValueColor));
			mTvValue1.setTextColor(mContext.getResources().getColor(TvValueColor));
			// The text size goes only to the plain TextView.
			mTvValue1.setTextSize(ConfigExam.TypefaceSize);
		}
		
	}
	
	/**
	 * Selection wins over exclusion, because isExclusions is only checked when isSlelected is
	 * false. Example: night mode, type 20, not selected and excluded gives
	 * display_papers_exclusions_night for both value and key color and exclusions_duoxuan_night
	 * for the background.
	 */
	private void resetMode(PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo){
		if (ConfigExam.bNightMode) {// 夜间状态
			// The value and key colors are reset to their defaults on every call, so an option
			// that was excluded earlier gets the normal value color back once it is no longer
			// excluded.
			TvValueColor = R.color.yj_gray_two;
			TvKeyColor = R.color.yj_keycolor_select_night;
			if (mPaperQuestionKeyValueInfo.getQuestionType() == 10) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyBg = R.drawable.option_btn_single_checked_night;
					TvKeyColor = R.color.yj_keycolor_select_night;
				}else {
					// Exclusion is the only case that overrides TvValueColor, so it recolors the
					// value text as well as the key.
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						// 夜间排除
						TvValueColor = R.color.display_papers_exclusions_night;
						TvKeyBg = R.drawable.exclusions_danxuan_night;
						TvKeyColor = R.color.display_papers_exclusions_night;
					}else {
						TvKeyBg = R.drawable.option_btn_single_normal_night;
						TvKeyColor = R.color.yj_keycolor_unselect_night;
					}
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 20) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyBg = R.drawable.option_btn_multi_checked_night;
					TvKeyColor = R.color.yj_keycolor_select_night;
				}else {
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						// 夜间排除
						TvValueColor = R.color.display_papers_exclusions_night;
						TvKeyBg = R.drawable.exclusions_duoxuan_night;
						TvKeyColor = R.color.display_papers_exclusions_night;
					}else {
						TvKeyBg = R.drawable.option_btn_multi_normal_night;
						TvKeyColor = R.color.yj_keycolor_unselect_night;
					}
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 35) {
				// 布丁项
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyBg = R.drawable.option_btn_buding_select_night;
					TvKeyColor = R.color.yj_keycolor_select_night;
				}else {
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						// 夜间排除
						TvValueColor = R.color.display_papers_exclusions_night;
						TvKeyBg = R.drawable.exclusions_budingxiang_night;
						TvKeyColor = R.color.display_papers_exclusions_night;
					}else {
						TvKeyBg = R.drawable.option_btn_buding_normal_night;
						TvKeyColor = R.color.yj_keycolor_unselect_night;
					}
				}
			}
		} else {//　日间状态
			TvValueColor = R.color.yj_black_papers_day;
			TvKeyColor = R.color.yj_keycolor_select_day;
			// As in night mode, a question type other than 10, 20 or 35 sets no background, so
			// setUI applies whatever TvKeyBg held before; on the first call that is 0, which means
			// no background.
			if (mPaperQuestionKeyValueInfo.getQuestionType() == 10) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_keycolor_select_day;
					TvKeyBg = R.drawable.option_btn_single_checked;
				}else {
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						TvValueColor = R.color.display_papers_exclusions_day;
						TvKeyColor = R.color.display_papers_exclusions_day;
						TvKeyBg = R.drawable.exclusions_danxuan_day;
					}else {
						TvKeyColor = R.color.yj_keycolor_unselect_day;
						TvKeyBg = R.drawable.option_btn_single_normal;
					}
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 20) {
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_keycolor_select_day;
					TvKeyBg = R.drawable.option_btn_multi_checked;
				}else {
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						TvValueColor = R.color.display_papers_exclusions_day;
						TvKeyColor = R.color.display_papers_exclusions_day;
						TvKeyBg = R.drawable.exclusions_duoxuan_day;
					}else {
						TvKeyColor = R.color.yj_keycolor_unselect_day;
						TvKeyBg = R.drawable.option_btn_multi_normal;
					}
				}
			} else if (mPaperQuestionKeyValueInfo.getQuestionType() == 35) {
				// 布丁项
				if (mPaperQuestionKeyValueInfo.isSlelected()) {
					TvKeyBg = R.drawable.option_btn_buding_select;
					TvKeyColor = R.color.yj_keycolor_select_day;
				}else {
					if (mPaperQuestionKeyValueInfo.isExclusions()) {
						TvValueColor = R.color.display_papers_exclusions_day;
						TvKeyColor = R.color.display_papers_exclusions_day;
						TvKeyBg = R.drawable.exclusions_budingxiang_day;
					}else {
						TvKeyBg = R.drawable.option_btn_buding_normal;
						TvKeyColor = R.color.yj_keycolor_unselect_day;
					}
				}
			}
		}
	}

}
