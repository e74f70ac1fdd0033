/*
 * Provides a tappable VIP promotion bar that inflates its layout into itself and picks one of two
 * looks from an XML attribute. Type 1 shows the normal layout, whose price texts are filled by
 * setSavedPrice and setVipPrice; type 2 shows the simple one. setVipReduceMoney switches between
 * VIP and non-VIP sections, and tapping the bar opens MemberActivity with VipReportType.
 */
package com.solvito.newer.tiku.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.wantiku.R;

public class VipPromotionBar extends RelativeLayout implements View.OnClickListener {

    private View mNormalLayout;
    private View mSimpleLayout;
    private View mVipLayout;
    private View mNoVipLayout;
    private TextView mSavedPriceView;
    private TextView mVipPriceView;

    /**
     * 布局类型
     * 普通布局，精简布局
     */
    private int mLayoutType;
    private TextView mVipSavedMoney;

    /**
     * With no XML attributes, the layout type falls back to DEFAULT_TYPE, which is 1.
     */
    public VipPromotionBar(Context context) {
        super(context);
        initView(context, null);
    }

    public VipPromotionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VipPromotionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Defaults to 5 and is passed to MemberActivity on click, so set it before the bar can be
     * tapped.
     */
    private int VipReportType = 5;

    public void setVipReportType(int vipReportType) {
        this.VipReportType = vipReportType;
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VipPromotionBar);
        final int DEFAULT_TYPE = 1;
        // Index 0 is the first attribute declared in the VipPromotionBar styleable. A missing
        // value gives 1, the normal layout.
        mLayoutType = typedArray.getInt(0, DEFAULT_TYPE);
        Log.e("VipPromotionBar", "mLayoutType" + mLayoutType);
        // The TypedArray is recycled right after the read because it must be handed back once
        // used.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_vip_promotion_bar
                , this, true);
        mNormalLayout = findViewById(R.id.layout_normal);
        mSimpleLayout = findViewById(R.id.layout_simple);
        mVipLayout = findViewById(R.id.rl_vip_layout);
        mNoVipLayout = findViewById(R.id.rl_novip_layout);
        mVipSavedMoney = (TextView)findViewById(R.id.tv_vip_reduced_money);
        // This must follow the findViewById calls, since it toggles mSimpleLayout and
        // mNormalLayout.
        setLayoutType(mLayoutType);
        setOnClickListener(this);
    }

    /**
     * 设置vip优惠的钱
     */
    public void setVipReduceMoney(String vipSavedMoney) {
        // TextUtils.isEmpty treats null and "" alike: either one shows the non-VIP section. A
        // value such as "15" shows the VIP section with 15 as its text.
        if(!TextUtils.isEmpty(vipSavedMoney)){
            mNoVipLayout.setVisibility(View.GONE);
            mVipLayout.setVisibility(View.VISIBLE);
            mVipSavedMoney.setText(vipSavedMoney);
        }else{
            mNoVipLayout.setVisibility(View.VISIBLE);
            mVipLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 设置可省的价格，显示为"(可省xx)"
     */
    public void setSavedPrice(String savedPrice) {
        // The price views are looked up only for type 1, so this check also keeps them from being
        // used while null. For example, "20" becomes "(可省20)".
        if (!TextUtils.isEmpty(savedPrice) && mLayoutType == 1) {
            mSavedPriceView.setText(String.format("(可省%s)", savedPrice));
        }
    }

    /**
     * VIP价格
     */
    public void setVipPrice(String vipPrice) {
        if (!TextUtils.isEmpty(vipPrice) && mLayoutType == 1) {
            mVipPriceView.setText(vipPrice);
        }
    }

    /**
     * 设置布局的类型，精简布局和普通布局
     */
    private void setLayoutType(int type) {
        // Any value other than 1 or 2 changes nothing. The layout file's visibility and background
        // stay, and the price views stay null.
        switch (type) {
            case 1:
                mSimpleLayout.setVisibility(View.GONE);
                mNormalLayout.setVisibility(View.VISIBLE);
                setBackgroundResource(R.drawable.shape_promotion_normal_bar);
                mSavedPriceView = (TextView) findViewById(R.id.text_vip_price_save);
                mVipPriceView = (TextView) findViewById(R.id.text_vip_price);
                break;
            case 2:
                mSimpleLayout.setVisibility(View.VISIBLE);
                mNormalLayout.setVisibility(View.GONE);
                setBackgroundResource(R.drawable.shape_promotion_simple_bar);
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Only an Activity context opens the page. A bar built with any other context, such as a
        // wrapped one, ignores taps.
        if (getContext() instanceof Activity) {
            MemberActivity.show((Activity) getContext(),VipReportType);
        }
    }
}
