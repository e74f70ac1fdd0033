/*
 * Runs a two-tab screen for chapter downloads, with videos on page 0 and handouts on page 1, held
 * in a ViewPager. Below the pager sits a bar showing disk usage and how many downloads have
 * finished. The field currentTag records the selected tab and is shared by the tab buttons, the
 * page listener, setMode, doChange and refreshButtomView. The broadcast receiver registered at the
 * end of onCreate refreshes that bar and one fragment's list, and onDestroy unregisters it.
 */
package com.solvito.tiku.chapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.chapter.download.ChapterDownloadActivity;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class ChapterLoadActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView mIvLoading;
    private ProgressBar mProgressBar;
    private TextView mDiskSpace;
    
    private CheckedTextView checkZhenti;
    private CheckedTextView mTitleBar;
    private Button mZhentiBtn;
    private Button mMoniBtn;
    private View mTitleLayout;
    

    private ViewPager mViewPager;
    /**
     * Selected tab: 0 is the video page and 1 is the handout page. It starts from the launching
     * intent's "currentTag" extra and decides the tab styling and which finished-download count is
     * shown.
     */
    private int currentTag = 0;
    /**
     * Fragments in page order, read by MyPagerAdapter. It must be filled before the adapter is
     * set.
     */
    private ArrayList<Fragment> list = null;
    private ChapterVedioFragment framgent_tuhao;
    private ChapterHandoutFragment framgent_zuixin;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private DownloadedReceiver receiver;
    private AnimationDrawable background;
    
	private MyDialog mShereDialog;
	
	private TextView mChapterLoadNumber;    /**--------已下载 条数--------*/
	private LinearLayout mChapterLoadnumberLin;
	
	/*-----右上角按钮--------*/
	private CheckedTextView mBtnSend;
	private TextView mHeaderLineZhenti;
	private TextView mHeaderLineMoni;
	private TextView mMoniLine;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic);  
        findViewById();
        initListener();
		initView();

        initData();   
        
        refreshButtomView();
        
        registReciver();
    }  
    private void registReciver() {
		receiver = new DownloadedReceiver();
		// Any broadcast with this action triggers DownloadedReceiver.onReceive.
		IntentFilter filter = new IntentFilter("chapter.chapter.start");  //刷新开始下载
		registerReceiver(receiver, filter);
	}
	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}

  private void findViewById() {
    	mTitleBar=(CheckedTextView)findViewById(R.id.title_bar);
    	mTitleLayout=findViewById(R.id.title_layout);    	
        checkZhenti=(CheckedTextView)findViewById(R.id.checked_left);
        checkZhenti.setOnClickListener(this);
        
        mMoniLine=(TextView)findViewById(R.id.line_moni);
        
        mZhentiBtn=(Button)findViewById(R.id.btn_zhenti);
        mMoniBtn=(Button)findViewById(R.id.btn_moni);
        
        mHeaderLineZhenti=(TextView)findViewById(R.id.tv_zhenti);
        mHeaderLineMoni=(TextView)findViewById(R.id.tv_moni);
        
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mIvLoading.setBackgroundResource(R.drawable.loading);
        // The cast works only because the view's background was just set to R.drawable.loading,
        // which must inflate as an AnimationDrawable.
        background = (AnimationDrawable) mIvLoading.getBackground();
        
        mBtnSend=(CheckedTextView)findViewById(R.id.checked_save);
        mBtnSend.setVisibility(View.GONE);
        
        mChapterLoadNumber=(TextView)findViewById(R.id.chapter_loadnumber);
        mChapterLoadnumberLin=(LinearLayout)findViewById(R.id.chapter_loadnumber_lin);
        // Tapping the finished-count row opens the download list.
        mChapterLoadnumberLin.setOnClickListener(this);    
        
        mProgressBar=(ProgressBar)findViewById(R.id.progress);
        mDiskSpace=(TextView)findViewById(R.id.disk_space);
    }
  
  private void initView(){
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		mShereDialog=new MyDialog(this,R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}
  
  
  private void refreshDiskSpace()
	{
		// The bar shows downloaded bytes as a percentage of downloaded plus free space.
		long progressSize = Utils.getDownloadSizeBySql();
		long availSize = Utils.getAvailSdcardDir();
		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(progressSize) + " 剩余" + Utils.blockSizeFormat(availSize) + "可用");
		// Example: 5 MB downloaded with 995 MB free gives 500 / 1000.0 = 0.5. Multiplying by 100
		// happens in long arithmetic before the double division. If both sizes are 0, the result
		// is NaN, both comparisons fail, and (int) NaN gives 0.
		double progressDouble = progressSize * 100 / ((availSize + progressSize) * 1.0);
		Log.v("SDcardDir", "progressSize = "+progressDouble);
		// A share above 0 but under 1 percent would truncate to 0, so it is shown as 1 to keep any
		// usage visible.
		if ((progressDouble < 1) && (progressDouble > 0))
		{
			mProgressBar.setProgress(1);
		}
		else
		{
			mProgressBar.setProgress((int) progressDouble);
		}
	}
  
  @Override
  protected void onStart() {
  	super.onStart();
  	// Reapplies the light theme and tab styling each time the screen becomes visible.
  	showWhiteBg();
  	setMode();
  }
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	if (receiver != null) {
			unregisterReceiver(receiver);
		}
  }
  private void setMode()
	{

	// Resets the shared colours first; then only the branch for the current tab darkens its text
	// to #666666 and paints its underline blue.
	mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
	mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
	mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
	
	// A currentTag other than 0 or 1 matches neither branch, leaving both buttons with their
	// previous text and underline colours.
	if (currentTag == 0) {
		mZhentiBtn.setTextColor(Color.parseColor("#666666"));
		mMoniBtn.setTextColor(Color.parseColor("#999999"));
		mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
		mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
		
	} else if(currentTag == 1) {
		mZhentiBtn.setTextColor(Color.parseColor("#999999"));
		mMoniBtn.setTextColor(Color.parseColor("#666666"));
		mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
		mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
	}
	getResources().getDrawable(com.solvito.zhaobiao.R.drawable.selector_button_share);
}
	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable drawable = getResources().getDrawable(
				R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);		
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
	}

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);		
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}
  
  private void initData() {
  		list = new ArrayList<Fragment>();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". After
		// the activity is recreated, the FragmentManager already holds those fragments. Reusing
		// them keeps list and the two fields pointing at the fragments actually on screen, which
		// the receiver then refreshes.
		Fragment restoredVedio = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":0");
		framgent_tuhao = restoredVedio instanceof ChapterVedioFragment ? (ChapterVedioFragment) restoredVedio : new ChapterVedioFragment();
		// init("load") is called whether the fragment was restored or newly created.
		framgent_tuhao.init("load");
		list.add(framgent_tuhao);

		Fragment restoredHandout = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":1");
		framgent_zuixin = restoredHandout instanceof ChapterHandoutFragment ? (ChapterHandoutFragment) restoredHandout : new ChapterHandoutFragment();
		framgent_zuixin.init("load");
		list.add(framgent_zuixin);

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Keeps currentTag and the tab styling in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0)
				{
					currentTag = 0;
					doChange(0);
				}
				else if(position == 1)
				{
					currentTag = 1;
					doChange(1);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		mTitleBar.setText("章节课下载");
		mZhentiBtn.setText("视频");
		mMoniBtn.setText("讲义");
		findViewById(R.id.rl_chapterload).setVisibility(View.VISIBLE);
		
		// Any value other than 0 or 1 is stored unchanged. setMode and doChange then style neither
		// tab, while refreshButtomView treats any nonzero tag as the handout tab.
		currentTag = getIntent().getIntExtra("currentTag", 0);
		mViewPager.setCurrentItem(currentTag);
		
  }
  @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
			case R.id.checked_save:
				
			    Intent intent=new Intent(ChapterLoadActivity.this,CCPlayChapterActivity.class);
				ChapterLoadActivity.this.startActivity(intent);
				ChapterLoadActivity.this.overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				
				break;
			case R.id.chapter_loadnumber_lin:
				
				Intent intentLoadnumber = new Intent(this, ChapterDownloadActivity.class);
				// Passes the current tab on so the download list can open on the same kind of
				// content.
				intentLoadnumber.putExtra("currentTag", currentTag);
				this.startActivity(intentLoadnumber);
				this.overridePendingTransition(R.anim.animation_right_in,
			                        R.anim.animation);
				break;
			case R.id.btn_zhenti:
				// currentTag is set before setCurrentItem. The onPageSelected call that follows
				// therefore repeats the same restyle with the same value.
				if (currentTag != 0) {
	                currentTag = 0;
	                doChange(0);
	                mViewPager.setCurrentItem(0);
	            }
				break;
			case R.id.btn_moni:
				
				if (currentTag != 1) {
	                currentTag = 1;
	                doChange(1);
	                mViewPager.setCurrentItem(1);
	            }
				break;		
			default:
				break;
		}
	}
	
  /**
   * The parameter shadows the field, and every caller here passes the value it has just stored in
   * currentTag.
   */
  private void doChange(int currentTag)
	{
	  	setMode();
		refreshButtomView();
	  if (currentTag==0) {
			ViewGroup.LayoutParams layoutParams_LineZhenti=mHeaderLineZhenti.getLayoutParams();
			// Layout heights are in pixels: the selected tab's underline is 7 high and the other
			// is 2.
			layoutParams_LineZhenti.height=7;
			mHeaderLineZhenti.setLayoutParams(layoutParams_LineZhenti);
			ViewGroup.LayoutParams layoutParams_LineMoni=mHeaderLineMoni.getLayoutParams();
			layoutParams_LineMoni.height=2;
			mHeaderLineMoni.setLayoutParams(layoutParams_LineMoni);
		} else if(currentTag==1){
	   		ViewGroup.LayoutParams layoutParams_LineZhenti=mHeaderLineZhenti.getLayoutParams();
	   		layoutParams_LineZhenti.height=2;
			mHeaderLineZhenti.setLayoutParams(layoutParams_LineZhenti);
			ViewGroup.LayoutParams layoutParams_LineMoni=mHeaderLineMoni.getLayoutParams();
			layoutParams_LineMoni.height=7;
			mHeaderLineMoni.setLayoutParams(layoutParams_LineMoni);
		}
	}
  
   public void onBackTopPressed() {
   	// Records an analytics event, then closes with the slide-out transition. onBackPressed does
   	// the same under a different event name.
   	MobclickAgent.onEvent(this, "BackTop");
	    finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation,
	                               R.anim.animation_right_out);
	}
	
	/**
	 * Pages come straight from the outer list, so the page count is list.size(), which is 2 once
	 * initData has run.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// 友盟渠道统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 友盟渠道统计
		MobclickAgent.onResume(this);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用高级分享的回调接口*/
	    UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share")
                                                                                           .getConfig().getSsoHandler(requestCode) ;
                if (ssoHandler != null) {
                       ssoHandler.authorizeCallBack(requestCode, resultCode,data) ;
             }
            // Request code 546 returning RESULT_OK also closes this screen.
            if (requestCode == 546 && resultCode == RESULT_OK) {
                finish();
            }
	}
	//刷新底部控件
	public void refreshButtomView() 
	{
		// Recomputes the disk bar first, then shows the finished count for the active tab. A count
		// of 0 hides the label; 3 shows "( 3 )".
		refreshDiskSpace();
			if (currentTag == 0) {
				
				int finishNum =  DataSetVadio.getDownloadFinishNumber();
				Log.v("DownloadedReceiver", "currentTag 0= "+finishNum);
				if (finishNum == 0) {
					mChapterLoadNumber.setVisibility(View.GONE);
				} else {
					mChapterLoadNumber.setVisibility(View.VISIBLE);
				    mChapterLoadNumber.setText("( "+finishNum+" )");
				}
			} else {
				int finishNum =  DataSetHandout.getDownloadFinishNumber();
				Log.v("DownloadedReceiver", "currentTag 1= "+finishNum);
				if (finishNum == 0) {
					mChapterLoadNumber.setVisibility(View.GONE);
				} else {
					mChapterLoadNumber.setVisibility(View.VISIBLE);
					mChapterLoadNumber.setText("( "+finishNum+" )");
				}
			}
	}
	
	
	
	private class DownloadedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The flag extra defaults to 0, which refreshes the video fragment; any other value
			// refreshes the handout fragment. Both fragments are assigned in initData before the
			// receiver is registered.
			refreshButtomView();
			int currentFlag = intent.getIntExtra("flag", 0);
			Log.v("DownloadedReceiver", "flag = "+currentFlag);
			if (currentFlag == 0)
			{
				framgent_tuhao.refreshVideoAdapter();
			} 
			else 
			{
				framgent_zuixin.refreshVideoAdapter();
			}
		}
	}
}
