/*
 * Entry screen with two buttons: one opens phone login, and the other opens one of two
 * registration screens, chosen by VersionConfig.getMergeState. The back key exits only when it is
 * pressed twice within 2000 ms.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

public class LoginPreAcitivity extends BaseActivity implements OnClickListener
{
    private Button mLoginPre;
    private Button mRegistPre;
    // 控制两次退出时间间隔
    private long mExitTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pre);
        findViewById();
        initView();
    }
    
    private void initView()
    {
        mLoginPre.setOnClickListener(this);
        mRegistPre.setOnClickListener(this);
    }
    
    private void findViewById()
    {
        mLoginPre = (Button)findViewById(R.id.login_pre);
        mRegistPre = (Button)findViewById(R.id.regiset_pre);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login_pre:
                IntentUtil.startLoginPhoneActivity(this);
                break;
            
            case R.id.regiset_pre:
                // Both registration screens receive the same Bundle, with "HintPassword" set to
                // false.
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("HintPassword", false);
                if (VersionConfig.getMergeState(this))
                {
                    IntentUtil.startRegistUserInfoMergeActivity(this,
                        mBundle);
                }
                else
                {
                    IntentUtil.startRegistUserInfoActivity(this, mBundle);
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 返回键响应
     */
    @Override
    public void onBackPressed()
    {
        // mExitTime starts at 0, so the first press always shows the toast. For example, a second
        // press 1500 ms later finishes the activity, while one 2500 ms later shows the toast again
        // and resets the timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000)
        {
            MyToast.show(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            mExitTime = System.currentTimeMillis();
        }
        else
        {
            finish();
        }
    }
}
