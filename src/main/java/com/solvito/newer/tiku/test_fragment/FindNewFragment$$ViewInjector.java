/*
 * Binds FindNewFragment's four annotated view fields to views found in source, and attaches click
 * listeners so that the daka card calls dakaMiniProgram and the VIP-center button calls
 * GoToVipCenter; reset nulls the same fields.
 */
package com.solvito.newer.tiku.test_fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

/**
 * ButterKnife generated view injector.
 */
public class FindNewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solvito.newer.tiku.test_fragment.FindNewFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is absent and uses the description string in its message,
    // so a layout without these ids fails at inject time.
    view = finder.findRequiredView(source, R.id.card_daka, "field 'mDakaCard' and method 'dakaMiniProgram'");
    target.mDakaCard = (CardView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.dakaMiniProgram();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_daka_container, "field 'mDakaContainer'");
    target.mDakaContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_daka_detail, "field 'mDakaDetail'");
    target.mDakaDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_vip_center, "field 'mButtonVipCenter' and method 'GoToVipCenter'");
    target.mButtonVipCenter = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.GoToVipCenter();
      }
    });
  }

  /**
   * Clears only the injected references; the listeners stay attached to the views.
   */
  public static void reset(FindNewFragment target) {
    target.mDakaCard = null;
    target.mDakaContainer = null;
    target.mDakaDetail = null;
    target.mButtonVipCenter = null;
  }
}
