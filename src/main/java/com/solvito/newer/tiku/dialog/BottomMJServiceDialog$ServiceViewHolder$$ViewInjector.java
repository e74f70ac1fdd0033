/*
 * Binds a service row's icon, name and description views from source into the holder's fields;
 * reset clears them again.
 */
package com.solvito.newer.tiku.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvito.wantiku.R;

// Generated code from Butter Knife. Do not modify!
public class BottomMJServiceDialog$ServiceViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BottomMJServiceDialog.ServiceViewHolder target, Object source) {
    View view;
    // Each lookup fails when the id is missing from the row layout, and the cast fails if the view
    // found there has another type.
    view = finder.findRequiredView(source, R.id.image_service_icon, "field 'mIcon'");
    target.mIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_service_name, "field 'mServiceName'");
    target.mServiceName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_service_desc, "field 'mServiceDesc'");
    target.mServiceDesc = (TextView) view;
  }

  public static void reset(BottomMJServiceDialog.ServiceViewHolder target) {
    // After reset the three fields are null until inject runs again.
    target.mIcon = null;
    target.mServiceName = null;
    target.mServiceDesc = null;
  }
}
