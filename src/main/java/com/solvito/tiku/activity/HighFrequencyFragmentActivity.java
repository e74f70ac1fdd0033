/*
 * Hosts two content panes, mSyncFragment and mJieXiFragment, and shows exactly one at a time,
 * switched by mBtnShuaTi and mBtnJieXi. The chosen pane is saved in MySharedPreferences under
 * "GAOPIN_Index" and restored when the screen is built. Each switch records the pane in bShuaTi
 * before recoloring, because the day or night styling reads that field to pick which tab to
 * highlight. The screen also shows a one-time tip image and a collapsible settings panel, and both
 * back paths log a MobclickAgent event and close with a slide animation.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HighFrequencyFragmentActivity extends FragmentActivity
{
    private CheckedTextView mTitleBar;
    
    private View mTitleLayout;
    
    private CheckedTextView mCheckedLeft;
    
    private ImageView mTipSyncBookIm;
    
    private View mInclude;
    
    private TextView mTvSetting;
    
    private Button mBtnShuaTi;
    
    private Button mBtnJieXi;
    
    private TextView mTvLineShuaTi;
    
    private TextView mTvLineJieXi;
    
    private View mSyncFragment;
    
    private View mJieXiFragment;
    
    /**
     * Holds 0 while mSyncFragment is shown and 2 while mJieXiFragment is shown. showBlackBg and
     * showWhiteBg read it to color the tabs, and they leave the tab colors unchanged for any other
     * value.
     */
    private int bShuaTi = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hightfragment_frequency);
        // Must follow setContentView, because the lookups here need the inflated layout, and this
        // call also wires the listeners and selects the first pane.
        findViewById();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // 用于获取使用时长
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // 用于获取使用时长
        MobclickAgent.onResume(this);
    }
    
    /**
     * This private no-argument overload only shadows the name. The calls inside it pass an id, so
     * they resolve to the platform's findViewById(int).
     */
    private void findViewById()
    {
        mTipSyncBookIm = (ImageView)findViewById(R.id.tip_sync_book_im);
        mBtnShuaTi = (Button)findViewById(R.id.btn_shuati);
        mBtnJieXi = (Button)findViewById(R.id.btn_jiexi);
        mInclude = findViewById(R.id.inclue_layout);
        mTvLineShuaTi = (TextView)findViewById(R.id.line_shuati);
        mTvLineJieXi = (TextView)findViewById(R.id.line_jiexi);
        mCheckedLeft = (CheckedTextView)findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView)findViewById(R.id.title_bar);
        mTitleLayout = findViewById(R.id.title_layout);
        mTvSetting = (TextView)findViewById(R.id.tv_setting);
        mSyncFragment = findViewById(R.id.syncfragment);
        mJieXiFragment = findViewById(R.id.jiexifragment);
        
        final MySharedPreferences mMySharedPreferences =
            MySharedPreferences.getMySharedPreferences(getApplicationContext());
        // The default of true makes the tip appear on the first launch. The flag is cleared at
        // once, so the tip is not shown again even if the user never taps it.
        boolean isFirst = mMySharedPreferences.getbooleanValue("Is_Sepecial_First", true);
        if (isFirst)
        {
            mTipSyncBookIm.setVisibility(View.VISIBLE);
            mMySharedPreferences.setbooleanValue("Is_Sepecial_First", false);
        }
        mTipSyncBookIm.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mTipSyncBookIm.setVisibility(View.GONE);
            }
        });
        
        mTvSetting.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Each tap flips mInclude between VISIBLE and GONE and swaps the arrow drawable on
                // mTvSetting to match the new state.
                if (mInclude.getVisibility() == View.VISIBLE)
                {
                    mInclude.setVisibility(View.GONE);
                    mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.xia), null);
                }
                else
                {
                    mInclude.setVisibility(View.VISIBLE);
                    
                    mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.up), null);
                }
            }
        });
        
        mBtnShuaTi.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                selectShuaTi();
            }
        });
        
        mBtnJieXi.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                selectJieXi();
            }
        });
        
        mCheckedLeft.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackTopPressed();
            }
        });
        
        // The default of 2 means a first launch opens mJieXiFragment. Any stored value other than
        // 0 also falls into the else branch and selects that pane.
        int mIndex =
            MySharedPreferences.getMySharedPreferences(this).getIntValue(
                "GAOPIN_Index", 2);
        if (mIndex == 0)
        {
            selectShuaTi();
        }
        else
        {
            selectJieXi();
        }
    }
    
    protected void selectJieXi()
    {
        // The choice is saved before the view changes, so the next launch reopens this pane.
        MySharedPreferences.getMySharedPreferences(this).setIntValue(
            "GAOPIN_Index", 2);
        LayoutParams mLayoutParams = mTvLineJieXi.getLayoutParams();
        // LayoutParams heights are raw pixels, not dp. The selected tab gets a 6-pixel underline
        // and the other tab gets 1 pixel.
        mLayoutParams.height = 6;
        mTvLineJieXi.setLayoutParams(mLayoutParams);
        
        mSyncFragment.setVisibility(View.GONE);
        mJieXiFragment.setVisibility(View.VISIBLE);
        
        LayoutParams mLayoutParams2 = mTvLineShuaTi.getLayoutParams();
        mLayoutParams2.height = 1;
        mTvLineShuaTi.setLayoutParams(mLayoutParams2);
        // This must be set before the theme call below, which reads bShuaTi to decide which tab to
        // color as active.
        bShuaTi = 2;
        if (ConfigExam.bNightMode)
        {
            showBlackBg();
        }
        else
        {
            showWhiteBg();
        }
    }
    
    protected void selectShuaTi()
    {
        MySharedPreferences.getMySharedPreferences(this).setIntValue(
            "GAOPIN_Index", 0);
        LayoutParams mLayoutParams = mTvLineShuaTi.getLayoutParams();
        mLayoutParams.height = 6;
        mTvLineShuaTi.setLayoutParams(mLayoutParams);
        
        LayoutParams mLayoutParams2 = mTvLineJieXi.getLayoutParams();
        mLayoutParams2.height = 1;
        mTvLineJieXi.setLayoutParams(mLayoutParams2);
        
        mSyncFragment.setVisibility(View.VISIBLE);
        mJieXiFragment.setVisibility(View.GONE);
        
        // As in selectJieXi, the field is updated before the theme call so the highlight follows
        // the pane just shown.
        bShuaTi = 0;
        
        if (ConfigExam.bNightMode)
        {
            showBlackBg();
        }
        else
        {
            showWhiteBg();
        }
    }
    
    // 夜间模式
    @SuppressLint("ResourceAsColor")
    private void showBlackBg()
    {
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable mDrawable =
            getResources().getDrawable(R.drawable.selector_bar_home_night);
        mCheckedLeft
            .setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
        // With bShuaTi at 0, mBtnShuaTi and its underline get the active colors and mBtnJieXi gets
        // the muted ones. The branch for 2 mirrors this.
        if (bShuaTi == 0)
        {
            mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
            mBtnJieXi.setTextColor(Color.parseColor("#61666b"));
            mTvLineShuaTi.setBackgroundColor(Color.parseColor("#2d65b8"));
            mTvLineJieXi.setBackgroundColor(Color.parseColor("#000000"));
        }
        else if (bShuaTi == 2)
        {
            mBtnJieXi.setTextColor(Color.parseColor("#999999"));
            mTvLineJieXi.setBackgroundColor(Color.parseColor("#2d65b8"));
            mBtnShuaTi.setTextColor(Color.parseColor("#61666b"));
            mTvLineShuaTi.setBackgroundColor(Color.parseColor("#000000"));
        }
        // mTvSetting is recolored whichever tab is active.
        mTvSetting.setTextColor(Color.parseColor("#8793a6"));
    }
    
    // 日间模式
    @SuppressLint("ResourceAsColor")
    private void showWhiteBg()
    {
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        
        Drawable mDrawable = getResources().getDrawable(R.drawable.selector_bar_home);
        mCheckedLeft
            .setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        // Uses the same tab selection as the night branch, with light-theme colors.
        if (bShuaTi == 0)
        {
            mBtnShuaTi.setTextColor(Color.parseColor("#666666"));
            mBtnJieXi.setTextColor(Color.parseColor("#999999"));
            mTvLineShuaTi.setBackgroundColor(Color.parseColor("#0d79ff"));
            mTvLineJieXi.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }
        else if (bShuaTi == 2)
        {
            mTvLineJieXi.setBackgroundColor(Color.parseColor("#0d79ff"));
            mBtnJieXi.setTextColor(Color.parseColor("#666666"));
            mTvLineShuaTi.setBackgroundColor(Color.parseColor("#D4D4D4"));
            mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
        }
        mTvSetting.setTextColor(Color.parseColor("#0D79FF"));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the result to every fragment the support fragment manager currently holds, so a
        // fragment that started an activity can receive its result.
        List<Fragment> mFragmentList =
            getSupportFragmentManager().getFragments();
        for (int i = 0; i < mFragmentList.size(); i++)
        {
            mFragmentList.get(i)
                .onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void onBackTopPressed()
    {
        // Differs from onBackPressed only in the event name sent to MobclickAgent, so the two
        // exits can be counted separately.
        MobclickAgent.onEvent(this, "BackTop");
        finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
    }
    
    @Override
    public void onBackPressed()
    {
        MobclickAgent.onEvent(this, "BackEvent");
        finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
    }
}
