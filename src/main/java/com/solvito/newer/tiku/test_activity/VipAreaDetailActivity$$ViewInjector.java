/*
 * Wires the zone detail screen by looking up the toolbar title, the course list and the
 * course-count text into the activity's fields, and makes a tap on the back image call onBack.
 * reset then nulls the three stored fields.
 */
package com.solvito.newer.tiku.test_activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class VipAreaDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VipAreaDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.recycler_course, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.text_course_count, "field 'mCourseCount'");
    target.mCourseCount = (TextView) view;
    // The back image only gets its listener and is never stored, so reset has no field to clear
    // for it. The anonymous listener keeps a reference to target.
    view = finder.findRequiredView(source, R.id.image_back, "method 'onBack'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onBack();
        }
      });
  }

  public static void reset(VipAreaDetailActivity target) {
    target.mTitle = null;
    target.mRecyclerView = null;
    target.mCourseCount = null;
  }
}
