/*
 * Binds a zone row's title text, course-count text and top image from the view source into the
 * holder's fields, and reset sets those three fields back to null.
 */
package com.solvito.newer.tiku.test_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class VIPAreaActivity$ZoneViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VIPAreaActivity.ZoneViewHolder target, Object source) {
    View view;
    // findRequiredView resolves the id within source, and the quoted text names the field in the
    // error Butter Knife raises when that view is missing.
    view = finder.findRequiredView(source, R.id.text_course_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_course_count, "field 'mCourseCount'");
    target.mCourseCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_vip_top, "field 'mImage'");
    target.mImage = (ImageView) view;
  }

  public static void reset(VIPAreaActivity.ZoneViewHolder target) {
    target.mTitle = null;
    target.mCourseCount = null;
    target.mImage = null;
  }
}
