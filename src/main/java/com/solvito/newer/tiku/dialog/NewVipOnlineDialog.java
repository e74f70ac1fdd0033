/*
 * One-time membership promotion dialog. setVipToast fills price, unit, slogan and title from a
 * VipToast. show() displays it only when that data is set and a shared-preference flag says it has
 * not been shown before. dismiss() sets the flag, so after the first dismissal every later show()
 * does nothing. The go button opens the membership screen with the report type, which is 8 unless
 * changed.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.newer.tiku.bean.VipToast;
import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.wantiku.R;

public class NewVipOnlineDialog extends Dialog implements View.OnClickListener{

    /**
     * Preference key for the shown-once flag; every instance shares it, so the dialog appears at
     * most once until the preference is cleared.
     */
    private static final String LOCAL_ONLINE_VIP_DIALOG_KEY = "LOCAL_ONLINE_VIP_DIALOG_KEY";

    private Context mContext;
    Button mButtonGo;

    TextView mTextPromotionPrice;
    TextView mTextVipSlogan;
    TextView mOnlineTitle;
    TextView mTextUnit;
    VipToast mVipToast;
    /**
     * Passed to the membership screen on the go tap; 8 unless setVipReportType changes it.
     */
    private int VipReportType=8;

    public NewVipOnlineDialog(Context context) {
        super(context, R.style.gAlertDialogTheme);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_vip_online, null);
        this.setContentView(contentView);
        initView(contentView);
    }

    /**
     * Only sets the theme; no layout is inflated and no view fields are assigned.
     */
    public NewVipOnlineDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setVipReportType(int VipReportType) {
        this.VipReportType = VipReportType;
    }

    private void initView(View contentView) {
        this.setCanceledOnTouchOutside(true);
        mButtonGo=(Button) contentView.findViewById(R.id.button_go);
        mTextPromotionPrice =(TextView) contentView.findViewById(R.id.text_promotion_price);
        mTextVipSlogan=(TextView) contentView.findViewById(R.id.text_vip_slogan);
        mOnlineTitle=(TextView)contentView.findViewById(R.id.text_vip_title);
        mTextUnit=(TextView)contentView.findViewById(R.id.text_unit);
        mButtonGo.setOnClickListener(this);
    }

    @Override
    public void show() {
        if (validateShouldShow()){
            super.show();
        }
    }

    /**
     * Must be called before show(), which refuses to display without a VipToast.
     */
    public void setVipToast(VipToast vipToast) {
        this.mVipToast = vipToast;
        if (mVipToast != null){
            if (! TextUtils.isEmpty(mVipToast.getPrice()) ){
                // Price is split as amount/unit, e.g. "99/year" gives 99 and year; a price with no
                // slash or with two slashes leaves both views unchanged.
                String[] priceArr= mVipToast.getPrice().split("/");
                if (priceArr.length == 2){
                    mTextPromotionPrice.setText(priceArr[0]);
                    mTextUnit.setText(priceArr[1]);
                }
            }
            // Null or empty text is shown as an empty string.
            mTextVipSlogan.setText(TextUtils.isEmpty(mVipToast.getDesc()) ? "":mVipToast.getDesc());
            mOnlineTitle.setText(TextUtils.isEmpty(mVipToast.getToastTitle()) ? "":mVipToast.getToastTitle());
        }
    }

    private boolean validateShouldShow(){
        //没有数据不显示
        if (mVipToast == null){
            return false;
        }
        //本地已标记提示过则不再显示
        boolean prompted = MySharedPreferences.getMySharedPreferences(getContext()).getbooleanValue(LOCAL_ONLINE_VIP_DIALOG_KEY, false);
        if (prompted){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void dismiss() {
        //dismiss的时候标记一下，表示已经提示过
        MySharedPreferences.getMySharedPreferences(getContext()).setbooleanValue(LOCAL_ONLINE_VIP_DIALOG_KEY,true);
        super.dismiss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go:
                // Casts the stored context, so the dialog must be built from an Activity.
                MemberActivity.show((Activity)mContext, VipReportType);
                dismiss();
                break;

        }
    }
}
