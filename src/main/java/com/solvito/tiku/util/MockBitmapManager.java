/*
 * Maps integer feature codes to drawable resource ids through one lazily created shared instance.
 * Day codes run 0 to 13, and each night code is its day code plus 100, so Past_exam 0 pairs with
 * Past_exam_night 100. The constructor fills a single map with both sets, so day or night is
 * chosen only by which code is passed to getNormalDrawable.
 */
package com.solvito.tiku.util;

import com.solvito.zhaobiao.R;

import java.util.HashMap;

public class MockBitmapManager {
	/**
	 * The key is a feature code and the value a drawable resource id. Lookups unbox the Integer,
	 * so a code with no entry makes the getter throw NullPointerException.
	 */
	private HashMap<Integer,Integer> mNormalDrawableMap = new HashMap<Integer, Integer>();
	private HashMap<Integer,Integer> mNightDrawableMap = new HashMap<Integer, Integer>();
	private HashMap<Integer,Integer> mNormalDisabledDrawableMap = new HashMap<Integer, Integer>();
	private HashMap<Integer,Integer> mNightDisabledDrawableMap = new HashMap<Integer, Integer>();
	public static final int Past_exam = 0;//真题
	public static final int Template_exam = 1;//模拟
	public static final int Special_capacity = 2;//专项
	public static final int Quick_capacity = 3;//背
	public static final int Rush_exam = 4;//押
	public static final int Report_capacity = 5;//测
	public static final int TextBook_synchronization = 6;//书
	public static final int Exam_shoot = 7;//火
	public static final int Error_high_frequency = 8;
	public static final int Error_exercise = 9;//错
	public static final int Simulated_Test = 10;//模拟考
	public static final int Big_Data = 11;//大数据
	public static final int Secret_Paper = 12;//绝密
	/**
	 * Chapter has no night constant and is not put into any map by the constructor, so looking it
	 * up hits the missing-entry case described for the maps.
	 */
	public static final int Chapter = 13;//章节
	/**
	 * Night codes are the day codes offset by 100; for example, Rush_exam 4 becomes
	 * Rush_exam_night 104.
	 */
	public static final int Past_exam_night = 100;//真题
	public static final int Template_exam_night = 101;//模拟
	public static final int Special_capacity_night = 102;//专项
	public static final int Quick_capacity_night = 103;//背
	public static final int Rush_exam_night = 104;//押
	public static final int Report_capacity_night = 105;//测
	public static final int TextBook_synchronization_night = 106;//书
	public static final int Exam_shoot_night = 107;//火	
	public static final int Error_high_frequency_night = 108;
	public static final int Error_exercise_night = 109;//错
	public static final int Simulated_Test_night = 110;//模拟考
	public static final int Big_Data_night = 111;//大数据
	public static final int Secret_Paper_night = 112;//绝密

	/**
	 * Holds the shared instance and stays null until the first getInstance call.
	 */
	public static MockBitmapManager mockBitmapManager =null;


	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MockBitmapManager getInstance(){
		if(mockBitmapManager ==null){
			mockBitmapManager = new MockBitmapManager();
		}
		return mockBitmapManager;
	}


	/**
	 * All entries, both day and night, go into mNormalDrawableMap. The other three maps stay
	 * empty.
	 */
	private MockBitmapManager(){
		mNormalDrawableMap.put(Past_exam, R.drawable.selector_home_exam_icon);//真题
		mNormalDrawableMap.put(Template_exam, R.drawable.selector_home_template_icon);//模拟
		mNormalDrawableMap.put(Special_capacity, R.drawable.selector_home_subject_icon);//专项
		mNormalDrawableMap.put(Quick_capacity, R.drawable.selector_home_quick_icon);
		mNormalDrawableMap.put(Rush_exam, R.drawable.selector_home_rush_exam_icon);
		mNormalDrawableMap.put(Report_capacity, R.drawable.selector_home_report_capacity_icon);
		mNormalDrawableMap.put(TextBook_synchronization, R.drawable.selector_home_textbook_icon);
		// Exam_shoot uses a plain drawable rather than a selector, and its night entry points to
		// the same resource.
		mNormalDrawableMap.put(Exam_shoot, R.drawable.fireiconloading);
		mNormalDrawableMap.put(Error_high_frequency, R.drawable.selector_home_high_frequency_icon);
		mNormalDrawableMap.put(Error_exercise, R.drawable.selector_home_error_exercise_icon);//错题
		mNormalDrawableMap.put(Simulated_Test, R.drawable.selector_home_simulated_test_icon);//模拟考
		mNormalDrawableMap.put(Big_Data, R.drawable.selector_home_bigdata_test_icon);//大数据
		mNormalDrawableMap.put(Secret_Paper, R.drawable.selector_home_secret_icon);//绝密
		mNormalDrawableMap.put(Past_exam_night, R.drawable.selector_home_exam_icon_night);
		mNormalDrawableMap.put(Template_exam_night, R.drawable.selector_home_template_icon_night);
		mNormalDrawableMap.put(Special_capacity_night, R.drawable.selector_home_subject_icon_night);
		mNormalDrawableMap.put(Quick_capacity_night, R.drawable.selector_home_quick_icon_night);
		mNormalDrawableMap.put(Rush_exam_night, R.drawable.selector_home_rush_exam_icon_night);
		mNormalDrawableMap.put(Report_capacity_night, R.drawable.selector_home_report_capacity_icon_night);
		mNormalDrawableMap.put(TextBook_synchronization_night, R.drawable.selector_home_textbook_icon_night);
		mNormalDrawableMap.put(Exam_shoot_night, R.drawable.fireiconloading);
		mNormalDrawableMap.put(Error_high_frequency_night, R.drawable.selector_home_high_frequency_icon_night);
		mNormalDrawableMap.put(Error_exercise_night, R.drawable.selector_home_error_exercise_icon_night);//错题
		mNormalDrawableMap.put(Simulated_Test_night, R.drawable.selector_home_simulated_test_icon_night);//模拟考
		mNormalDrawableMap.put(Big_Data_night, R.drawable.selector_home_bigdata_test_icon_night);//大数据
		mNormalDrawableMap.put(Secret_Paper_night, R.drawable.selector_home_secret_icon_night);//绝密
	}

	public int getNormalDrawable(int normalType) {
		// Prints each requested code to standard output before the lookup.
		System.out.println("normal:"+normalType);
		return mNormalDrawableMap.get(normalType);
	}

	/**
	 * The night and disabled maps receive no entries anywhere in this class, so this getter and
	 * the two below get null for every code and throw NullPointerException when unboxing it.
	 */
	public int getNightDrawable(int normalType) {
		return mNightDrawableMap.get(normalType);
	}

	public int getNormalDisabledDrawable(int normalType){
		return mNormalDisabledDrawableMap.get(normalType);
	}

	public int getNightDisabledDrawable(int normalType){
		return mNightDisabledDrawableMap.get(normalType);
	}

}
