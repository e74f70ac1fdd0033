/*
 * Binds one course row of the zone detail list. Four display views go into the holder's fields,
 * the PDF text is both stored and wired to checkPdf, and the play image only gets a click that
 * calls playVideo. reset nulls the five stored fields.
 */
package com.solvito.newer.tiku.test_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class VipAreaDetailActivity$CourseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VipAreaDetailActivity.CourseViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_name, "field 'mCourseTitle'");
    target.mCourseTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_saw_count, "field 'mSawCount'");
    target.mSawCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_master_name, "field 'mMasterName'");
    target.mMasterName = (TextView) view;
    view = finder.findRequiredView(source, R.id.master_portrait, "field 'mMasterPortrait'");
    target.mMasterPortrait = (ImageView) view;
    // One lookup serves both bindings: the view is cast into mTextCheckPDF and then given the
    // listener, which is why the description names both a field and a method.
    view = finder.findRequiredView(source, R.id.text_check_pdf, "field 'mTextCheckPDF' and method 'checkPdf'");
    target.mTextCheckPDF = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.checkPdf();
        }
      });
    // The variable view is reused for the play image, which has no field, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.image_play_video, "method 'playVideo'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.playVideo();
        }
      });
  }

  public static void reset(VipAreaDetailActivity.CourseViewHolder target) {
    target.mCourseTitle = null;
    target.mSawCount = null;
    target.mMasterName = null;
    target.mMasterPortrait = null;
    target.mTextCheckPDF = null;
  }
}
