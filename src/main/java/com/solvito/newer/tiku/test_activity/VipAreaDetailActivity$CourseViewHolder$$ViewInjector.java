// Generated code from Butter Knife. Do not modify!
package com.solvito.newer.tiku.test_activity;

import android.view.View;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class VipAreaDetailActivity$CourseViewHolder$$ViewInjector<T extends com.solvito.newer.tiku.test_activity.VipAreaDetailActivity.CourseViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.text_name, "field 'mCourseTitle'");
    target.mCourseTitle = finder.castView(view, com.solvito.wantiku.R.id.text_name, "field 'mCourseTitle'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.text_saw_count, "field 'mSawCount'");
    target.mSawCount = finder.castView(view, com.solvito.wantiku.R.id.text_saw_count, "field 'mSawCount'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.text_master_name, "field 'mMasterName'");
    target.mMasterName = finder.castView(view, com.solvito.wantiku.R.id.text_master_name, "field 'mMasterName'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.master_portrait, "field 'mMasterPortrait'");
    target.mMasterPortrait = finder.castView(view, com.solvito.wantiku.R.id.master_portrait, "field 'mMasterPortrait'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.text_check_pdf, "field 'mTextCheckPDF' and method 'checkPdf'");
    target.mTextCheckPDF = finder.castView(view, com.solvito.wantiku.R.id.text_check_pdf, "field 'mTextCheckPDF'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.checkPdf();
        }
      });
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.image_play_video, "method 'playVideo'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playVideo();
        }
      });
  }

  @Override public void reset(T target) {
    target.mCourseTitle = null;
    target.mSawCount = null;
    target.mMasterName = null;
    target.mMasterPortrait = null;
    target.mTextCheckPDF = null;
  }
}
