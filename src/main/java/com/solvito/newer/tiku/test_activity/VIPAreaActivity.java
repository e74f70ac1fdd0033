/*
 * Shows the member zone as two two-column grids of zone cards, filled from the "new" and "history"
 * lists of one network response. While that request runs, a loading dialog is shown. initData uses
 * the adapters and dialog created in initWidget, so initWidget must run first. Each onResume
 * re-queries the user's VIP status and hides the top VIP image for valid members. Tapping a card
 * opens VipAreaDetailActivity with the zone's id and title in a Bundle.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.VipUserStatus;
import com.solvito.newer.tiku.bean.VipZoneResponse;
import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.group_book.widget.recycler.RecyclerAdapter;
import com.solvito.newer.tiku.tools.TouristManager;
import com.solvito.newer.tiku.util.NetWorkUtils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.wantiku.R;

import io.reactivex.annotations.NonNull;

public class VIPAreaActivity extends BaseActivity {

    /**
     * Hidden or shown by the VIP status check in onResume.
     */
    @InjectView(R.id.image_top_vip)
    ImageView mImageVip;
    @InjectView(R.id.layout_jingpin)
    View mLayoutJinPin;
    @InjectView(R.id.layout_recently)
    View mLayoutRecent;
    @InjectView(R.id.recycler_recent)
    RecyclerView mRecyclerRecent;
    @InjectView(R.id.recycler_jingpin)
    RecyclerView mRecyclerJP;

    /**
     * mRecentAdapter holds the response's new list and mJPAdapter its history list. Both use the
     * same adapter class.
     */
    VipZoneAdapter mRecentAdapter;
    VipZoneAdapter mJPAdapter;

    MyDialog mLoading;
    /**
     * The activity is started only from TouristManager's ClickListener callback, so whether it
     * opens depends on TouristManager. The login prompt text is handed to it.
     */
    public static void show(final Activity activity) {
        TouristManager.onClick(activity, 4, 0, true,
                "登录/注册后即可进入会员专区", new TouristManager.ClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setClass(activity, VIPAreaActivity.class);
                        activity.startActivity(intent);
                    }
                }, -1);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_viparea;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setCustomDensity();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Both sections lay their cards out in two columns.
        mRecyclerRecent.setLayoutManager(new GridLayoutManager(this, 2));
        mRecentAdapter = new VipZoneAdapter(this);
        mRecyclerRecent.setAdapter(mRecentAdapter);

        mRecyclerJP.setLayoutManager(new GridLayoutManager(this, 2));
        mJPAdapter = new VipZoneAdapter(this);
        mRecyclerJP.setAdapter(mJPAdapter);

        // Built here because initData shows it as soon as loading starts.
        mLoading = new MyDialog(this, R.style.dialog);
        mLoading.setTextTip("正在加载,请稍后...");
    }

    @OnClick(R.id.button_buy)
    void goMemberPage() {
        MemberActivity.show(this, 17);
    }

    @Override
    protected void initData() {
        super.initData();
        // Shown before the request. onComplete dismisses it and onError hides it.
        mLoading.show();
        NetWorkUtils.getInstance().getVipZone(new NetWorkUtils.HttpObserverImpl<VipZoneResponse>() {
            @Override
            public void onNext(@NonNull VipZoneResponse vipZoneResponse) {
                super.onNext(vipZoneResponse);
                // Each section is visible only for a non-null, non-empty list, otherwise its whole
                // layout is gone. For example, an empty new list with 3 history items shows only
                // the history section with 3 cards.
                if (vipZoneResponse.getNewList() != null && vipZoneResponse.getNewList().size() > 0) {
                    mLayoutRecent.setVisibility(View.VISIBLE);
                    mRecentAdapter.replace(vipZoneResponse.getNewList());
                } else {
                    mLayoutRecent.setVisibility(View.GONE);
                }
                if (vipZoneResponse.getHistoryList() != null && vipZoneResponse.getHistoryList().size() > 0) {
                    mLayoutJinPin.setVisibility(View.VISIBLE);
                    mJPAdapter.replace(vipZoneResponse.getHistoryList());
                } else {
                    mLayoutJinPin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mLoading.hide();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mLoading.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the image follows the latest status each
        // time the screen returns to the foreground.
        NetWorkUtils.getInstance().context(this).updateUserVipStatue(new NetWorkUtils.Callback<VipUserStatus>() {
            @Override
            public void success(VipUserStatus data) {
                int IsValid = data.getIsValid();
                // IsValid of exactly 1 hides the image; any other value shows it.
                mImageVip.setVisibility(IsValid == 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void failed(String failedReason) {

            }
        });
    }

    @OnClick(R.id.image_back)
    public void onBack() {
        finish();
    }

    /**
     * Every item maps to the same layout resource id, which is returned as the view type and
     * handed to onCreateViewHolder.
     */
    static class VipZoneAdapter extends RecyclerAdapter<VipZoneResponse.ZoneItem> {

        public VipZoneAdapter(Context context) {
            super(context);

        }

        @Override
        protected int getItemViewType(int position, VipZoneResponse.ZoneItem zoneItem) {

            return R.layout.layout_vip_zone_item;
        }

        @Override
        protected CustomViewHolder<VipZoneResponse.ZoneItem> onCreateViewHolder(View rootView, int viewType) {
            return new ZoneViewHolder(rootView, this.mContext);
        }
    }

    /**
     * Binds one zone card and opens that zone's detail screen when the card is tapped.
     */
    static class ZoneViewHolder extends RecyclerAdapter.CustomViewHolder<VipZoneResponse.ZoneItem> {

        public ZoneViewHolder(View itemView, Context context) {
            super(itemView);
            // Cast to Activity on click. The adapter is constructed with this activity as its
            // context, so the cast holds here.
            mContext = context;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mData is read when the card is tapped, so the zone used is whichever item is
                    // bound to this recycled view at that moment.
                    int ID = mData.getId();
                    String zoneTitle = mData.getZoneTitle();
                    Bundle zoneData = new Bundle();
                    zoneData.putInt(VipAreaDetailActivity.ZONE_ID_KEY, ID);
                    zoneData.putString(VipAreaDetailActivity.ZONE_TITLE_KEY, zoneTitle);
                    VipAreaDetailActivity.show((Activity) mContext, zoneData);
                }
            });
        }

        Context mContext;

        @InjectView(R.id.text_course_title)
        TextView mTitle;
        @InjectView(R.id.text_course_count)
        TextView mCourseCount;
        @InjectView(R.id.image_vip_top)
        ImageView mImage;

        @Override
        protected void onBind(VipZoneResponse.ZoneItem zoneItem) {
            if (zoneItem != null) {
                mTitle.setText(zoneItem.getZoneTitle());
                // The lesson count is formatted with the 课时 suffix, for example 12 gives "12课时".
                mCourseCount.setText(String.format("%d课时", zoneItem.getDetailCount()));

                // Loaded through the application instance rather than the activity, center-cropped
                // into the card image.
                Glide.with(ExamApplication.getInstance()).load(zoneItem.getZonePic()).centerCrop().into(mImage);
            }
        }
    }
}
