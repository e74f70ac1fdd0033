/*
 * Binds the VIP area screen's views into its fields and connects two clicks: button_buy calls
 * goMemberPage and image_back calls onBack. reset nulls the five view fields again.
 */
package com.solvito.newer.tiku.test_activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class VIPAreaActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VIPAreaActivity target, Object source) {
    View view;
    // Each required lookup fails if the id is missing from the source's layout, and each cast
    // needs the matching view type.
    view = finder.findRequiredView(source, R.id.image_top_vip, "field 'mImageVip'");
    target.mImageVip = (ImageView) view;
    view = finder.findRequiredView(source, R.id.layout_jingpin, "field 'mLayoutJinPin'");
    // The two section layouts are kept as plain View, so any view type works for these ids.
    target.mLayoutJinPin = view;
    view = finder.findRequiredView(source, R.id.layout_recently, "field 'mLayoutRecent'");
    target.mLayoutRecent = view;
    view = finder.findRequiredView(source, R.id.recycler_recent, "field 'mRecyclerRecent'");
    target.mRecyclerRecent = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.recycler_jingpin, "field 'mRecyclerJP'");
    target.mRecyclerJP = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.button_buy, "method 'goMemberPage'");
    // The listener keeps a reference to target and calls it on each click.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.goMemberPage();
        }
      });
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

  public static void reset(VIPAreaActivity target) {
    // Only the fields are cleared; the click listeners set in inject stay on their views.
    target.mImageVip = null;
    target.mLayoutJinPin = null;
    target.mLayoutRecent = null;
    target.mRecyclerRecent = null;
    target.mRecyclerJP = null;
  }
}
