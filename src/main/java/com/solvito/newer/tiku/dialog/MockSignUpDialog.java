/*
 * Sign-up prompt for a mock exam with two actions. The open button hands control back to the
 * caller through Listener.gotoBaoMing. The underlined history link opens the history screen for
 * the exam id given at construction. The context must be an Activity, since the history link casts
 * it.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.newer.tiku.test_activity.MKHistoryActivity;
import com.solvito.wantiku.R;

public class MockSignUpDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    Button mButtonOpenNow;
    TextView mMockHistory;
    int mExamFightId;
    private Listener mListener;
    public MockSignUpDialog(Context context, int examFightId,Listener listener) {
        super(context,R.style.upgrade_dialog);
        mContext=context;
        this.mListener = listener;
        this.mExamFightId=examFightId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_mokao_signup, null);
        this.setContentView(contentView);
        initView(contentView);
    }

    private void initView(View contentView) {
        // Views are found on the dialog itself, which works because setContentView ran in the
        // constructor first.
        mMockHistory=(TextView)findViewById(R.id.text_mock_history);
        mMockHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mButtonOpenNow=(Button) findViewById(R.id.button_open_now);
        mButtonOpenNow.setOnClickListener(this);
        mMockHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_open_now:
                // The dialog stays open here; closing it after sign-up is left to the listener.
                mListener.gotoBaoMing();
                break;
            case R.id.text_mock_history:
                MKHistoryActivity.show((Activity)mContext,mExamFightId);
                break;
        }
    }

    public interface
            Listener{
        void gotoBaoMing();
    }
}
