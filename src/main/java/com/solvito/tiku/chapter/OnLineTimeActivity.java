/*
 * Hosts a two-page ViewPager, with an OnLineVedioFragment on page 0 and an OnLineHandoutFragment
 * on page 1, under a title bar and two tab buttons. currentTag records the selected page as 0 or
 * 1. The page-change listener and the two button clicks both update it, and setMode plus doChange
 * then restyle the tab texts and underline bars from it. onCreate binds views, then listeners,
 * then the pager, and opens the page given by the intent extra "type". onStart re-applies the
 * light theme and the tab styling on each start. Umeng analytics receives resume and pause calls,
 * and back-navigation events. onActivityResult forwards results to the Umeng SSO handler.
 */
package com.solvito.tiku.chapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class OnLineTimeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 0 selects the mZhentiBtn tab (video page), 1 selects the mMoniBtn tab (handout page); other
     * values leave the tab colors untouched in setMode.
     */
    private int currentTag = 0;
    private CheckedTextView mTitleBar;
    private View mTitleLayout;
    private CheckedTextView checkZhenti;
    private TextView mMoniLine;
    private Button mZhentiBtn, mMoniBtn;
    private TextView mHeaderLineZhenti;
    private TextView mHeaderLineMoni;
    private CheckedTextView mBtnSend;

    private ImageView mIvLoading;
    private AnimationDrawable background;

    private ViewPager mViewPager;
    private ArrayList<Fragment> list = null;
    private OnLineVedioFragment framgent_tuhao;
    private OnLineHandoutFragment framgent_zuixin;
    private MyDialog mShereDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // Order matters: initListener dereferences the buttons bound here, and initData needs
        // mViewPager from initView.
        findViewById();
        initListener();
        initView();
        initData();
    }

    private void initListener() {
        mZhentiBtn.setOnClickListener(this);
        mMoniBtn.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void findViewById() {
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mTitleLayout = findViewById(R.id.title_layout);
        checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
        checkZhenti.setOnClickListener(this);

        mMoniLine = (TextView) findViewById(R.id.line_moni);
        mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
        mMoniBtn = (Button) findViewById(R.id.btn_moni);
        mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
        mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mIvLoading.setBackgroundResource(R.drawable.loading);
        // The cast only holds if the drawable R.drawable.loading is an animation list.
        background = (AnimationDrawable) mIvLoading.getBackground();
        mBtnSend = (CheckedTextView) findViewById(R.id.checked_save);
        // Hidden at start, so the checked_save branch in onClick only runs if something makes the
        // button visible again.
        mBtnSend.setVisibility(View.GONE);

    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mShereDialog = new MyDialog(this, R.style.dialog);
        mShereDialog.setTextTip("正在生成图片");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including return from another activity, so the light colors and tab
        // styling are restored from the current currentTag.
        showWhiteBg();
        setMode();
    }

    private void setMode() {
        mMoniLine.setBackgroundColor((Color.parseColor("#CCCCCC")));
        mZhentiBtn.setBackgroundColor((Color.parseColor("#F7F7F7")));
        mMoniBtn.setBackgroundColor((Color.parseColor("#F7F7F7")));
        // Example: currentTag 1 swaps the two text colors and the two line colors, so mMoniBtn
        // gets the active text color and mHeaderLineMoni the active line color.
        if (currentTag == 0) {
            mZhentiBtn.setTextColor(Color.parseColor("#666666"));
            mMoniBtn.setTextColor(Color.parseColor("#999999"));
            mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
            mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
        } else if (currentTag == 1) {
            mZhentiBtn.setTextColor(Color.parseColor("#999999"));
            mMoniBtn.setTextColor(Color.parseColor("#666666"));
            mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
            mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
        }
        getResources().getDrawable(R.drawable.selector_button_share);
    }

    @SuppressWarnings("deprecation")
    private void showBlackBg() {
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable drawable = getResources().getDrawable(R.drawable.back_night);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
    }

    @SuppressWarnings("deprecation")
    private void showWhiteBg() {
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
    }

    private void initData() {
        // The list must be filled before the adapter is set, because MyPagerAdapter reads getItem
        // and getCount straight from it.
        list = new ArrayList<Fragment>();
        framgent_tuhao = new OnLineVedioFragment();
        list.add(framgent_tuhao);
        framgent_zuixin = new OnLineHandoutFragment();
        list.add(framgent_zuixin);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Keeps currentTag in step with swipes, since a swipe changes the page without going
        // through onClick.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentTag = 0;
                    doChange(0);
                } else if (position == 1) {
                    currentTag = 1;
                    doChange(1);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTitleBar.setText("上线时间");
        mZhentiBtn.setText("视频");
        mMoniBtn.setText("讲义");

        // The listener is already attached, so a start page other than 0 goes through
        // onPageSelected and sets currentTag and the underline heights. A missing extra opens page
        // 0.
        mViewPager.setCurrentItem(getIntent().getIntExtra("type", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.checked_save:
                Intent intent = new Intent(OnLineTimeActivity.this, ChapterLoadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                break;
            case R.id.btn_zhenti:
                // Taps on the tab that is already active do nothing. Otherwise setCurrentItem
                // fires onPageSelected, which calls doChange a second time with the same tag and
                // the same result.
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
        }
    }

    /**
     * setMode restores the colors first, then the active tab's bar gets height 7 and the other
     * height 2. LayoutParams heights are raw pixels, not dp.
     */
    private void doChange(int tag) {
        setMode();
        if (tag == 0) {
            android.view.ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 7;
            mHeaderLineZhenti.setLayoutParams(pZhenti);
            android.view.ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 2;
            mHeaderLineMoni.setLayoutParams(pMoni);
        } else if (tag == 1) {
            android.view.ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 2;
            mHeaderLineZhenti.setLayoutParams(pZhenti);
            android.view.ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 7;
            mHeaderLineMoni.setLayoutParams(pMoni);
        }
    }

    /**
     * Logs a "BackTop" event before closing. The transition mirrors the slide-in used when opening
     * ChapterLoadActivity.
     */
    public void onBackTopPressed() {
        MobclickAgent.onEvent(this, "BackTop");
        OnLineTimeActivity.this.finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment yet for
     * that position, so the instances in list are used on first creation.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(android.support.v4.app.FragmentManager fm) {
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

    /*
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so that MobclickAgent can measure the time this screen is in the
        // foreground.
        MobclickAgent.onPause(this);
    }

    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the SSO handler registered for this request code on the "com.umeng.share"
        // service and passes it the result, so sign-in flows started from child pages can finish.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // A RESULT_OK for request code 546 closes this screen too.
        if (requestCode == 546 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish() closes the activity instead, so the custom
        // exit animation and the "BackEvent" log apply.
        MobclickAgent.onEvent(this, "BackEvent");
        OnLineTimeActivity.this.finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
    }
}
