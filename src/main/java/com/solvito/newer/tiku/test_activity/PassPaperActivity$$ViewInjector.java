/*
 * Wires PassPaperActivity to its layout: inject looks up each view in source through the finder,
 * stores it in the matching field and attaches click listeners that forward to the activity's
 * handlers, while reset clears those fields. It needs the activity's content view to be set first,
 * since a required view that cannot be found makes the finder fail instead of returning null.
 */
package com.solvito.newer.tiku.test_activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

// Generated code from Butter Knife. Do not modify!
public class PassPaperActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PassPaperActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = view;
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTab'");
    target.mTab = (SmartTabLayout) view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    // The buy button both fills mButtonBuy and forwards clicks to buyNow, so the field and the
    // handler point at the same view.
    view = finder.findRequiredView(source, R.id.button_buy, "field 'mButtonBuy' and method 'buyNow'");
    target.mButtonBuy = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.buyNow();
        }
      });
    view = finder.findRequiredView(source, R.id.navigation_back, "field 'mNavigationBack' and method 'onBackS'");
    target.mNavigationBack = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onBackS();
        }
      });
    // This view only gets a click listener and has no field, which is why reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.navigation_back_normal, "method 'onBackNormal'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onBackNormal();
        }
      });
  }

  /**
   * The listeners stay attached to the views; only the activity's references are set to null.
   */
  public static void reset(PassPaperActivity target) {
    target.mToolbar = null;
    target.mTab = null;
    target.mViewPager = null;
    target.mButtonBuy = null;
    target.mNavigationBack = null;
  }
}
