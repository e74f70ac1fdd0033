/*
 * Shows a two-step page in one container: the submit form fragment first, then the success
 * fragment when switchToSuccessPage is called. During widget setup it sets the toolbar title and
 * back button and then places the form. Each fragment is created on first use and reused
 * afterwards. The static show method launches the page with a slide-in animation.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.test_fragment.SubmitWxStudyFragment;
import com.solvito.newer.tiku.test_fragment.SubmitWxSuccessFragment;
import com.solvito.wantiku.R;

public class WxStudyInfoActivity extends BaseActivity {

    FrameLayout mContainer;
    SubmitWxStudyFragment mSubmitWxStudy;
    SubmitWxSuccessFragment mSubmitSuccess;

    public static void show(Activity context) {
        context.startActivity(new Intent(context, WxStudyInfoActivity.class));
        // overridePendingTransition must come right after startActivity to apply to this launch.
        context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_wx_study_info;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // 初始化 toolbar
        initToolbar();

        mContainer = (FrameLayout) findViewById(R.id.layout_container);
        addSubmitWxPage();
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView backImage = (ImageView) findViewById(R.id.image_back);
        TextView textView = (TextView) findViewById( R.id.text_title);
        textView.setText("免费领资料");
        // The back icon simply finishes the activity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxStudyInfoActivity.this.finish();
            }
        });
    }

    /**
     * 添加 提交 页面
     */
    private void addSubmitWxPage() {
        if (mSubmitWxStudy == null) mSubmitWxStudy = new SubmitWxStudyFragment();
        // The transaction is skipped when the fragment manager is already destroyed, which avoids
        // committing to a torn-down activity.
        if (!getSupportFragmentManager().isDestroyed() )
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_container, mSubmitWxStudy)
                    .commit();
    }

    /**
     * 跳转到 提交成功 页面
     */
    public void switchToSuccessPage() {
        // The replace is not added to the back stack, so pressing back on the success page leaves
        // the activity instead of returning to the form.
        if (mSubmitSuccess == null) mSubmitSuccess = new SubmitWxSuccessFragment();
        if (!getSupportFragmentManager().isDestroyed() )
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_container, mSubmitSuccess)
                .commit();
    }
}
