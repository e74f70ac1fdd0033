// Generated code from Butter Knife. Do not modify!
package com.solvito.newer.tiku.test_activity;

import android.view.View;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class VipAreaDetailActivity$$ViewInjector<T extends com.solvito.newer.tiku.test_activity.VipAreaDetailActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.toolbar_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, com.solvito.wantiku.R.id.toolbar_title, "field 'mTitle'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.recycler_course, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.solvito.wantiku.R.id.recycler_course, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.text_course_count, "field 'mCourseCount'");
    target.mCourseCount = finder.castView(view, com.solvito.wantiku.R.id.text_course_count, "field 'mCourseCount'");
    view = finder.findRequiredView(source, com.solvito.wantiku.R.id.image_back, "method 'onBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBack();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTitle = null;
    target.mRecyclerView = null;
    target.mCourseCount = null;
  }
}
