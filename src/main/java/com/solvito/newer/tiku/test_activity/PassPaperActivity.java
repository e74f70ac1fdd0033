/*
 * Shows the detail screen of a paper for sale, with three tabs and a buy button. Each onResume
 * shows a loading dialog and fetches the paper; if it is already bought, the purchased-paper
 * screen opens and this one finishes, otherwise the tab pager is built and the buy button is
 * shown. Scroll offsets reported by the detail tab fade the toolbar in and the floating back icon
 * out, but only while the first tab is selected. Back presses return to the first tab before
 * leaving, and the buy button opens the pay screen with price, name and expiry extras.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.test_fragment.mijuan.CommentFragment;
import com.solvito.newer.tiku.test_fragment.mijuan.DetailFragment;
import com.solvito.newer.tiku.test_fragment.mijuan.MiJuanBaseFragment;
import com.solvito.newer.tiku.test_fragment.mijuan.TeacherFragment;
import com.solvito.newer.tiku.tools.TouristManager;
import com.solvito.newer.tiku.util.NetWorkUtils;
import com.solvito.tiku.activity.SecurePayInfoActivity;
import com.solvito.tiku.view.MyDialog;
import com.solvito.wantiku.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通关密卷：：密卷详情
 */
public class PassPaperActivity extends BaseActivity implements DetailFragment.OnContentScrollListener, MiJuanBaseFragment.TabChanger {

    /**
     * Key under which the whole response is passed, serialized, to each tab fragment.
     */
    public final static String PAPER_DATA = "PAPER_DATA";
    public static final String MIJUANID = "MIJUANID";
    @InjectView(R.id.toolbar)
    View mToolbar;

    @InjectView(R.id.tablayout)
    SmartTabLayout mTab;
    @InjectView(R.id.viewPager)
    ViewPager mViewPager;

    MyDialog loadDialog;
    @InjectView(R.id.button_buy)
    public Button mButtonBuy;
    FragmentStatePagerItemAdapter mFragmentPagerAdapter;

    private DetailFragment mDetailFragment; //商品详情
    private CommentFragment mCommentFragment; // 评价
    private TeacherFragment mTeacherFragment; //老师！

    @InjectView(R.id.navigation_back)
    ImageView mNavigationBack;

    final List<MiJuanBaseFragment> mFragments = new ArrayList<>();

    /**
     * Tab titles in pager order, which matches the indexes used by changeTab and by the first-tab
     * checks.
     */
    private final String[] TABS = {"商品详情", "评价", "老师"};
    /**
     * Scroll distance in pixels at which the toolbar becomes fully opaque.
     */
    private static final float OFFSET_MAX = 500.0f;
    /**
     * Running sum of scroll deltas from the detail tab, turned into mProgress on each callback.
     */
    private int currentOffsetY = 0;
    private float mProgress = 0;
    private TongGuanMiJuanResponse mData;
    private static final String TAG = "PassPaperActivity";

    @Override
    public void changeTab(@Tab int tabIndex) {
        mViewPager.setCurrentItem(tabIndex);
    }

    public static void startPassPaperActivity(Activity activity) {
        startPassPaperActivity(activity, null);
    }

    @Override
    public void onScrollOffsetY(int offsetY) {
        currentOffsetY += offsetY;
        mProgress = currentOffsetY / OFFSET_MAX;
        Log.e("RecyclerScroll", "mProgress " + mProgress);
        changeToolBar();
    }

    private void changeToolBar() {
        // On the other tabs the page listener in initWidget sets fixed alphas, so scroll progress
        // is ignored there.
        if (mViewPager.getCurrentItem() == 0) {
            mToolbar.setAlpha(mProgress);
            mNavigationBack.setAlpha(1 - mProgress);
        }
    }

    public static void startPassPaperActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, PassPaperActivity.class);
        // Extras are copied only when a bundle is given; the one-argument overload passes null.
        if (bundle != null) intent.putExtras(bundle);
        activity.startActivity(intent);
        // Must run right after startActivity to replace the default transition for this launch.
        activity.overridePendingTransition(R.anim.animation, R.anim.fast_fade_out);
    }

    @Override
    protected void initData() {
        super.initData();

        // onResume uses this dialog, so it has to exist before the first resume.
        loadDialog = new MyDialog(this, R.style.dialog, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadDialog.setTextTip("正在加载,请稍后...");
        loadDialog.show();

        // Runs on every resume, so coming back from the pay screen fetches the paper again and can
        // redirect once the purchase is recorded.
        NetWorkUtils.getInstance().getTongGuanMiJuan(new NetWorkUtils.Callback<TongGuanMiJuanResponse>() {
            @Override
            public void success(TongGuanMiJuanResponse response) {
                loadDialog.dismiss();
                mData = response;

                // A bought paper is not shown here at all; the user is sent to its content screen,
                // and finish keeps this screen out of the back stack.
                if (mData.isBuy()) {
                    TongGuanMiJuanActivity.show(PassPaperActivity.this, response.getTongGuanMiJuanId() + "");
                    finish();
                } else {
                    mButtonBuy.setVisibility(View.VISIBLE);

                    // All three tabs get the same bundle, holding the serialized response and the
                    // paper id.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(PAPER_DATA, response);
                    bundle.putInt(MIJUANID, response.getTongGuanMiJuanId());

                    mFragmentPagerAdapter = new FragmentStatePagerItemAdapter(
                            getSupportFragmentManager(),
                            FragmentPagerItems.with(PassPaperActivity.this)
                                    .add(TABS[0], DetailFragment.class, bundle)
                                    .add(TABS[1], CommentFragment.class, bundle)
                                    .add(TABS[2], TeacherFragment.class, bundle)
                                    .create());

                    mDetailFragment = (DetailFragment) mFragmentPagerAdapter.getItem(0);
                    mCommentFragment = (CommentFragment) mFragmentPagerAdapter.getItem(1);
                    mTeacherFragment = (TeacherFragment) mFragmentPagerAdapter.getItem(2);

                    mFragments.add(mDetailFragment);
                    mFragments.add(mCommentFragment);
                    mFragments.add(mTeacherFragment);

                    // The tab strip reads its titles from the adapter, so it can only be bound
                    // after the pager has one.
                    mViewPager.setAdapter(mFragmentPagerAdapter);
                    mTab.setViewPager(mViewPager);

                    // New data starts the toolbar fully transparent and the floating back icon
                    // fully visible.
                    currentOffsetY = 0;
                    mProgress = 0;

                    // One colour is used when the paper is on sale and another when it is not.
                    mButtonBuy.setBackgroundColor(response.isSale() ? Color.parseColor("#FF415C") : Color.parseColor("#FF7E00"));
                }
            }

            @Override
            public void failed(String failedReason) {
                // On failure the dialog is closed and nothing else changes, so no tabs appear and
                // the buy button keeps its layout visibility.
                loadDialog.dismiss();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pass_paper;
    }


    @Override
    public void onBackPressed() {
        // A back press on any tab other than the first only switches to the first tab; the screen
        // closes on a back press made from the first tab.
        if (!interceptVerifyDetailForeground()) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.navigation_back)
    void onBackS() {
        onBackPressed();
    }

    @OnClick(R.id.navigation_back_normal)
    void onBackNormal() {
        onBackPressed();
    }


    private boolean interceptVerifyDetailForeground() {
        // Returns true when it consumed the back press by moving to the first tab.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void initWidget() {
        super.initWidget();
        setCustomDensity();
        // Must run before mTab is used below, because the injected fields are null until then.
        ButterKnife.inject(this);
        mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "currentPosition " + position);
                // Returning to the first tab reapplies the alpha from the stored scroll progress
                // instead of resetting it.
                if (position == 0) {
                    changeToolBar();
                } else {
                    mToolbar.setAlpha(1);
                    mNavigationBack.setAlpha(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.button_buy)
    void buyNow() {
        // The purchase intent is built inside the listener, so it only runs when TouristManager
        // calls back.
        TouristManager.onClick(this, 1, 10, new TouristManager.ClickListener() {
            @Override
            public void onClick() {
                // Clicks before the first successful load do nothing, because mData is still null.
                if (mData != null) {
                    MobclickAgent.onEvent(PassPaperActivity.this, "t_buy_btn");
                    Intent intent = new Intent(PassPaperActivity.this, SecurePayInfoActivity.class);
                    if (mData.isSale()) {
                        //获取优惠后价格
                        intent.putExtra("SaleDiscount", mData.getSaleInfo().getSalePrice());
                        //原价
                        intent.putExtra("Price", mData.getSaleInfo().getOriPrice());
                    } else {
                        //价格
                        intent.putExtra("Price", mData.getNormalPrice());
                    }
                    //试卷id
                    intent.putExtra("PaperId", mData.getTongGuanMiJuanId());
                    //商品类型
                    intent.putExtra("ItemType", 5);
                    //商品名
                    intent.putExtra("DisplayTitle", mData.getTongGuanMiJuanName());

                    // Without an expire time the pay screen is never opened, and the expiry extras
                    // are filled in only here.
                    if (mData.getExpireTime() != null) {
                        //时间
                        intent.putExtra("ExpireDesc", formatTime(mData.getExpireTime()));

                        // The duration text is today's date in year-month-day form, then " 至 ",
                        // then the expiry formatted by formatTime.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                        String nflowData = df.format(new Date());
                        intent.putExtra("duration", nflowData + " 至 " + formatTime(mData.getExpireTime()));
                        //试卷名
                        intent.putExtra("currentExamName", mData.getTongGuanMiJuanName());

                        // The pay screen is opened for a result with this request code.
                        startActivityForResult(intent, 273);
                        overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                    }
                }
            }
        });
    }

    /*
    日期格式转换（yyyy-MM-dd HH:mm）
     */
    private String formatTime(String mTime){
        // Reads timestamps with a 'T' between date and time and seconds included; the output drops
        // the seconds and puts a space in place of the 'T'.
        SimpleDateFormat sdr1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date1= null;
        try {
            date1 = sdr1.parse(mTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nflowData = formatter.format(new Date(date1.getTime()));
        return nflowData;

    }

}
