/*
 * Confirmation dialog that shows itself as soon as it is built. Tapping cacel only dismisses it,
 * while submit dismisses it and then calls the Listener's submit, so the caller's action runs only
 * after an explicit confirmation. Outside taps do not close it.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.solvito.wantiku.R;

/**
 * 删除确认弹窗
 */
public class TicketDeleteDialog extends Dialog implements View.OnClickListener{
    Listener listener;
    private Context mContext;
    private TextView cacel;//取消
    private TextView submit;//确认

    public TicketDeleteDialog(Context context, Listener listener) {
        super(context, R.style.upgrade_dialog);
        this.mContext = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_ticket_delete);
        setCanceledOnTouchOutside(false);
        initView();
        show();
    }
    private void initView(){
        cacel = (TextView)findViewById(R.id.cacel);
        cacel.setOnClickListener(this);
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cacel:
                dismiss();
                break;
            case R.id.submit:
                // Dismissing first means the dialog is already gone when the listener's work
                // starts, even if that work opens other UI.
                dismiss();
                listener.submit();
                break;
        }
    }
    public interface Listener{
        void submit();
    }
}
