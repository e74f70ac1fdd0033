/*
 * Wires the service dialog's close view: inject looks up close_service_dialog in source and makes
 * each click on it call target.closeServiceDialog.
 */
package com.solvito.newer.tiku.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class BottomMJServiceDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BottomMJServiceDialog target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks this id, so the id must stay in the dialog's
    // layout.
    view = finder.findRequiredView(source, R.id.close_service_dialog, "method 'closeServiceDialog'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.closeServiceDialog();
        }
      });
  }

  /**
   * Empty because inject stores no views in the target.
   */
  public static void reset(BottomMJServiceDialog target) {
  }
}
