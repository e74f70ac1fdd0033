/*
 * Maps numeric study-module type codes to theme attribute ids for their icons, through one shared
 * instance that is created on first use. The constants name the type codes. The private
 * constructor fills a HashMap once with the codes that have icons, and getNormalDrawable looks a
 * code up in that map.
 */
package com.solvito.newer.tiku.tools;

import com.solvito.wantiku.R;

import java.util.HashMap;

public class BitmapManager {

	public static BitmapManager mockBitmapManager = null;

	/**
	 * The type codes are plain ints and are not in declaration order: Report_capacity is 5 while
	 * Rush_exam is 4, and Exam_shoot is 7 while Error_high_frequency is 8. Go by the value, not
	 * the position.
	 */
	public static final int Past_exam = 0;// 真题试卷
	public static final int Template_exam = 1;// 组卷训练
	public static final int Special_capacity = 2;// 专项能力
	public static final int Quick_capacity = 3;// 速录专项
	public static final int Report_capacity = 5;// 报告专项
	public static final int Rush_exam = 4;// 速录考场
	public static final int TextBook_synchronization = 6;// 教材同步
	public static final int Error_high_frequency = 8;// 易错高频题
	public static final int Exam_shoot = 7;// 考试突击试卷
	public static final int Error_exercise = 9;// 易错训练
	public static final int Simulated_Test = 10;// 全真模拟试卷
	public static final int Big_Data = 11;// 大数据智能练习
	public static final int Secret_Paper = 12;// 金考教官密卷
	public static final int Chapter = 13;// 章节
	public static final int Live = 14;// 直播
	public static final int Live_vod = 15;// 直播回放
	public static final int Last_Paper = 16;// 每日最新精选
	public static final int study_collection = 17;
	public static final int study_history = 18;
	public static final int study_note = 19;
	public static final int study_moKao = 20; // 模考
	public static final int STUDY_TRAIN_BOOK = 21;
	public static final int STUDY_MIJUAN = 22;

	private HashMap<Integer, Integer> mNormalDrawableMap;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards, so the map
	 * below is built only once.
	 */
	public static BitmapManager getInstance() {

		if (mockBitmapManager == null) {

			mockBitmapManager = new BitmapManager();

		}

		return mockBitmapManager;

	}

	private BitmapManager() {

		// The values are R.attr ids, which name theme attributes rather than drawables. An attr id
		// has to be resolved against a theme before it yields an image.
		mNormalDrawableMap = new HashMap<Integer, Integer>();
		mNormalDrawableMap.put(Past_exam, R.attr.new_study_zhenti);
		mNormalDrawableMap.put(Template_exam, R.attr.new_study_zujuan);
		mNormalDrawableMap.put(Special_capacity, R.attr.new_study_zhuanxiang);
		mNormalDrawableMap.put(Quick_capacity, R.attr.new_study_kuaisu);
		mNormalDrawableMap.put(TextBook_synchronization, R.attr.new_study_jiaocai);
		mNormalDrawableMap.put(Exam_shoot, R.attr.new_study_yuehou);
		mNormalDrawableMap.put(Error_high_frequency, R.attr.new_study_gaopin);
		mNormalDrawableMap.put(Simulated_Test, R.attr.new_study_quanzhen);
		mNormalDrawableMap.put(Big_Data, R.attr.new_study_bigdata);
		mNormalDrawableMap.put(Secret_Paper, R.attr.new_study_upscore);
		mNormalDrawableMap.put(Last_Paper, R.attr.new_last_paper);
		mNormalDrawableMap.put(Error_exercise, R.attr.new_study_cuoti);

		mNormalDrawableMap.put(study_collection, R.attr.study_collection);
		mNormalDrawableMap.put(study_history, R.attr.study_history);
		mNormalDrawableMap.put(study_note, R.attr.study_note);
		mNormalDrawableMap.put(study_moKao, R.attr.new_study_mokao);
		mNormalDrawableMap.put(STUDY_TRAIN_BOOK, R.attr.new_study_train);
		mNormalDrawableMap.put(STUDY_MIJUAN, R.attr.icon_mijuan);

	}

	/**
	 * Precondition: normalType must be one of the codes put in the constructor. Report_capacity,
	 * Rush_exam, Chapter, Live and Live_vod have no entry, so get returns null for them, and
	 * unboxing that null to int throws NullPointerException.
	 */
	public int getNormalDrawable(int normalType) {
		return mNormalDrawableMap.get(normalType);
	}

}
