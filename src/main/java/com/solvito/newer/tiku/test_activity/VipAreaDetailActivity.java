/*
 * Lists the courses of one VIP zone, identified by the id and title that show() places in the
 * intent extras. initArgs rejects a missing id, and initData requests the zone's course list by
 * that id to fill a vertical list and a course-count label. Playing a video or opening a course's
 * PDF handout depends on the static CourseViewHolder.isVip flag, which onResume refreshes from the
 * VIP status call. Non-members get a VipZoneDialog instead. Because the flag is static, its last
 * value is shared by all holders and persists across instances of this screen.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.VipUserStatus;
import com.solvito.newer.tiku.bean.VipZoneDetailInfo;
import com.solvito.newer.tiku.bean.VipZoneDetailResponse;
import com.solvito.newer.tiku.bean.ZoneDetailItem;
import com.solvito.tiku.chapter.CCPlayChapterActivity;
import com.solvito.newer.tiku.dialog.VipZoneDialog;
import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.group_book.widget.recycler.RecyclerAdapter;
import com.solvito.newer.tiku.util.NetWorkUtils;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.live.vod.HandoutLookActivity;
import com.solvito.tiku.util.SpaceItemDecoration;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.wantiku.R;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class VipAreaDetailActivity extends BaseActivity {

    /**
     * Keys that the zone list's view holder fills in the Bundle passed to show().
     */
    public static final String ZONE_TITLE_KEY = "ZONE_TITLE_KEY";
    public static final String ZONE_ID_KEY = "ZONE_ID_KEY";

    @InjectView(R.id.toolbar_title)
    TextView mTitle;
    @InjectView(R.id.recycler_course)
    RecyclerView mRecyclerView;
    @InjectView(R.id.text_course_count)
    TextView mCourseCount;

    MyDialog mLoading;


    private CourseAdapter mCourseAdapter;

    private int mZoneID;
    private String mZoneTitle;

    /**
     * The Bundle is copied into the intent extras. Its keys must match those initArgs reads.
     */
    public static void show(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, VipAreaDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setCustomDensity();
    }

    @Override
    protected boolean initArgs(Bundle bundle) {
        // valid stays false when the bundle is null or has no ZONE_ID_KEY (default -1). Only with
        // a real id does the result of super.initArgs decide.
        boolean valid = false;
        if(bundle != null) {
            mZoneID = bundle.getInt(ZONE_ID_KEY, -1);
            if(mZoneID != -1) {
                // May be null when the key is absent; initWidget puts it on the toolbar.
                mZoneTitle = bundle.getString(ZONE_TITLE_KEY);
                valid = super.initArgs(bundle);
            }
        }
        return valid;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mLoading = new MyDialog(this, R.style.dialog);
        mLoading.setTextTip("正在加载,请稍后...");
        // Depends on initArgs having already stored the title.
        mTitle.setText(mZoneTitle);
        mCourseAdapter = new CourseAdapter(this);
        // A 6 dp gap between course rows, converted to pixels for this screen's density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(this, 6.0F)));
        mRecyclerView.setAdapter(mCourseAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_vip_area_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mLoading.show();
        // mZoneID is passed as the request's second argument, so the list is specific to one zone.
        NetWorkUtils.getInstance().getVipZoneDetail(new NetWorkUtils.HttpObserverImpl<VipZoneDetailResponse>() {
            @Override
            public void onNext(@NonNull VipZoneDetailResponse vipZoneDetailResponse) {
                super.onNext(vipZoneDetailResponse);
                // A null list leaves the adapter and label untouched. Five courses give
                // "系列课程（5课时）", and an empty list gives the count 0.
                if(vipZoneDetailResponse.getCourseList() != null) {
                    mCourseAdapter.replace(vipZoneDetailResponse.getCourseList());
                    mCourseCount.setText(String.format("系列课程（%d课时）", vipZoneDetailResponse.getCourseList().size()));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // The dialog is closed on error as well as on completion.
                mLoading.dismiss();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mLoading.dismiss();
            }
        }, mZoneID);
    }

    @OnClick(R.id.image_back)
    public void onBack() {
        finish();
    }

    static class CourseAdapter extends RecyclerAdapter<ZoneDetailItem> {

        public CourseAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemViewType(int position, ZoneDetailItem zoneDetailItem) {
            return R.layout.layout_vip_course_item;
        }

        @Override
        protected CustomViewHolder<ZoneDetailItem> onCreateViewHolder(View rootView, int viewType) {
            return new CourseViewHolder(rootView, mContext);
        }
    }

    static class CourseViewHolder extends RecyclerAdapter.CustomViewHolder<ZoneDetailItem> {

        private Context mContext;

        /**
         * false until the first successful status callback in onResume. A tap before that callback
         * returns takes the non-member path.
         */
        public static boolean isVip = false;

        @InjectView(R.id.text_name)
        TextView mCourseTitle;
        @InjectView(R.id.text_saw_count)
        TextView mSawCount;
        @InjectView(R.id.text_master_name)
        TextView mMasterName;
        @InjectView(R.id.master_portrait)
        ImageView mMasterPortrait;
        @InjectView(R.id.text_check_pdf)
        TextView mTextCheckPDF;

        public CourseViewHolder(final View itemView, Context context) {
            super(itemView);
            mContext = context;
        }

        @Override
        protected void onBind(ZoneDetailItem zoneDetailItem) {
            if(zoneDetailItem != null) {
                mCourseTitle.setText(zoneDetailItem.getCourseTitle());
                mSawCount.setText(String.format("%d人在看", zoneDetailItem.getClickCount()));
                mMasterName.setText(zoneDetailItem.getHeadMasterName());
                // The PDF link is visible only when the course has a non-empty note URL.
                mTextCheckPDF.setVisibility(!TextUtils.isEmpty(zoneDetailItem.getNoteUrl()) ? View.VISIBLE : View.GONE);
                ExamApplication.imageLoader.displayImage(
                        zoneDetailItem.getHeadMasterUrl(), mMasterPortrait, Utils.optionNewHead);
            } else {
                // A null item also hides the PDF link, so a reused view does not keep the previous
                // row's link.
                mTextCheckPDF.setVisibility(View.GONE);
            }

        }

        @OnClick(R.id.image_play_video)
        void playVideo() {
            // Members go straight to the player; everyone else sees the membership dialog.
            if(isVip) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The player receives a one-item list built from the course URL, title, current
                // subject id and video size, plus the teacher details as separate extras.
                DownloadInfo downloadInfo = new DownloadInfo(
                        mData.getCourseUrl(), -10, -10, "", mData.getCourseTitle(),
                        -10, -10, ExamApplication.getSubjectID(), mData.getCourseVideoSize());
                ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
                downloadInfoList.add(downloadInfo);
                intent.putExtra("IsVipZone", true);
                intent.putExtra("vipTeacherName", mData.getHeadMasterName());
                intent.putExtra("vipTeacherDesc", mData.getHeadMasterIntroduce());
                intent.putExtra("imageTeacherPortrait", mData.getHeadMasterUrl());
                intent.putExtra("HeadMasterSubjectParentName", mData.getHeadMasterSubjectParentName());
                intent.putParcelableArrayListExtra("CCDownloadInfoList", downloadInfoList);
                intent.setClass(mContext, CCPlayChapterActivity.class);
                mContext.startActivity(intent);
                // Requested with the course id after the player has been started. Each callback
                // only defers to the base observer.
                NetWorkUtils.getInstance().getVipZoneDetailInfo(new NetWorkUtils.HttpObserverImpl<VipZoneDetailInfo>() {
                    @Override
                    public void onNext(@NonNull VipZoneDetailInfo vipZoneDetailInfo) {
                        super.onNext(vipZoneDetailInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                }, mData.getId());
            } else {
                new VipZoneDialog(mContext).show();
            }
        }

        @OnClick(R.id.text_check_pdf)
        void checkPdf() {
            if(isVip) {
                Intent initHandout = new Intent(mContext, HandoutLookActivity.class);
                initHandout.putExtra("HandloutUrl", "");
                // The lecture PDF and the course title go to HandoutLookActivity under the keys it
                // is given here.
                initHandout.putExtra("LecturePdfUrl", mData.getNoteUrl());
                initHandout.putExtra("Tittle", mData.getCourseTitle());
                mContext.startActivity(initHandout);
            } else {
                new VipZoneDialog(mContext).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shared isVip flag on every resume. A failed call keeps whatever value was
        // set before.
        NetWorkUtils.getInstance().context(this).updateUserVipStatue(new NetWorkUtils.Callback<VipUserStatus>() {
            @Override
            public void success(VipUserStatus data) {
                int IsValid = data.getIsValid();
                // Membership is granted only when IsValid is exactly 1.
                CourseViewHolder.isVip = IsValid == 1;
            }

            @Override
            public void failed(String failedReason) {

            }
        });
    }
}
