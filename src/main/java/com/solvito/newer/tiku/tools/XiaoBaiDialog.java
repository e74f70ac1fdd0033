/*
 * Shows a full-screen dialog with two tabs, each a layout holding a label and an underline, that
 * switch between two info texts. Tapping a tab gives its label one theme colour attribute and the
 * other label a second one. It also shows only that tab's underline and only its matching info
 * text.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.wantiku.R;

public class XiaoBaiDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private ColorTextView left;
    private ColorTextView right;
    private View left_line;
    private View right_line;
    private RelativeLayout left_layout;
    private RelativeLayout right_layout;
    private TextView info1;
    private TextView info2;

    public XiaoBaiDialog(Context context) {
        super(context, R.style.upgrade_dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.dialog_xiaobai);
        setCanceledOnTouchOutside(true);

        initView();
        show();
    }

    /**
     * No tab is selected here, so before the first tap the state is whatever dialog_xiaobai
     * declares.
     */
    private void initView() {
        left_layout=(RelativeLayout) findViewById(R.id.left_layout);
        left_layout.setOnClickListener(this);
        right_layout=(RelativeLayout) findViewById(R.id.right_layout);
        right_layout.setOnClickListener(this);
        left=(ColorTextView) findViewById(R.id.left);
        right=(ColorTextView) findViewById(R.id.right);
        left_line=findViewById(R.id.left_line);
        right_line=findViewById(R.id.right_line);
        info1=(TextView) findViewById(R.id.info1);
        info2=(TextView) findViewById(R.id.info2);
    }

    @Override
    public void onClick(View v) {
        // Only left_layout and right_layout get this listener, and the switch has no default
        // branch, so any other id does nothing.
        switch (v.getId()){
            case R.id.left_layout:
                // The arguments are R.attr references, not R.color values.
                left.setColorResource(R.attr.new_wenzi_cheng);
                right.setColorResource(R.attr.new_wenzi_zhong);
                left_line.setVisibility(View.VISIBLE);
                right_line.setVisibility(View.GONE);
                info1.setVisibility(View.VISIBLE);
                info2.setVisibility(View.GONE);
                break;
            // This mirrors the left case. Both cases set all six views, so any sequence of taps
            // leaves exactly one tab highlighted.
            case R.id.right_layout:
                left.setColorResource(R.attr.new_wenzi_zhong);
                right.setColorResource(R.attr.new_wenzi_cheng);
                left_line.setVisibility(View.GONE);
                right_line.setVisibility(View.VISIBLE);
                info1.setVisibility(View.GONE);
                info2.setVisibility(View.VISIBLE);

                break;
        }
    }
}
