/*
 * Shows a full-screen dialog with one button that opens MemberActivity with argument 4 and then
 * closes the dialog. Like the other dialogs here, it shows itself from the constructor.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.wantiku.R;

public class VipPlayBackDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView button;

    public VipPlayBackDialog(Context context) {
        super(context, R.style.upgrade_dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // -1 is MATCH_PARENT, so the dialog window covers the whole screen.
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.dialog_vip_playback);
        setCanceledOnTouchOutside(true);

        initView();
        show();
    }

    private void initView() {
        button = (TextView) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                MemberActivity.show(mContext, 4);
                // The prompt is dismissed right after MemberActivity is started, so it does not
                // stay behind that screen.
                dismiss();
                break;

            default:
                break;
        }
    }
}
