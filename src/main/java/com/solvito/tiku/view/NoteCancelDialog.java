/*
 * Shows a full-screen confirmation dialog over the note editor. The positive button closes the
 * dialog and then the owning activity, while the negative button only closes the dialog. Touches
 * outside do not cancel it, so the user must pick one of the two buttons.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.solvito.tiku.activity.NoteEditAcitvity;
import com.solvito.zhaobiao.R;

public class NoteCancelDialog extends Dialog implements View.OnClickListener {
    private TextView mBtnNegative;
    private TextView mBtnPositive;
    private NoteEditAcitvity mNoteEditAcitvity;

    public NoteCancelDialog(NoteEditAcitvity context) {
        super(context, R.style.upgrade_dialog);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_note_cancel_dialog);
        setCanceledOnTouchOutside(false);

        mNoteEditAcitvity = context;

        // The buttons can only be looked up after setContentView has inflated the layout, and
        // initView needs them to be non-null.
        findViewById();
        initView();
    }

    private void findViewById() {
        mBtnNegative = (TextView) findViewById(R.id.btn_negative);
        mBtnPositive = (TextView) findViewById(R.id.btn_positive);
    }

    private void initView() {
        mBtnNegative.setOnClickListener(this);
        mBtnPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_positive:
            // Dismissing before finish keeps the dialog from outliving the activity window it is
            // attached to.
            dismiss();
            mNoteEditAcitvity.finish();
            break;
        case R.id.btn_negative:
            dismiss();
            break;
        }
    }

}
