/*
 * Renders one sliding-menu entry as an icon background with a name, both taken from a
 * SlidingMenuContentInfo. The constructor that takes the info inflates the item layout into this
 * LinearLayout and caches its two child views. setUI then paints them, and setmMockInfo repaints
 * when the entry changes. Text colour and icon style follow the global ConfigExam.bNightMode flag,
 * which is read again on each repaint.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MockBitmapManager;
import com.solvito.zhaobiao.R;

/*
 * 侧滑界面里的fragment展现的view
 */
public class SlidingMenuContentView extends LinearLayout {
    private SlidingMenuContentInfo mMockInfo;
    private CheckedTextView mCheckedTextView;
    private TextView mTvName;
    private Context mContex;
    
    public SlidingMenuContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenuContentView(Context context) {
        super(context);
    }


    /**
     * Only this constructor inflates the layout and fills the view references, so setmMockInfo and
     * setUI rely on it having been used.
     */
    public SlidingMenuContentView(Context context, SlidingMenuContentInfo mockInfo) {
        super(context);
        mMockInfo =mockInfo;
        mContex = context;
        initView();
    }

    private void initView() {
        // Clearing earlier children means repeated inflation still leaves a single item view.
        removeAllViews();
        View view = LayoutInflater.from(mContex).inflate(R.layout.adapter_slidingmenu_content_item, null);
        addView(view);
        mCheckedTextView = (CheckedTextView)findViewById(R.id.adapter_slidingmenu_item);  
        mTvName = (TextView)findViewById(R.id.adapter_slidingmenu_name); 
        setUI();
    }
    
    public SlidingMenuContentInfo getmMockInfo() {
        return mMockInfo;
    }

    public void setmMockInfo(SlidingMenuContentInfo mMockInfo) {
        this.mMockInfo = mMockInfo;
        setUI();
    }
    
    /////////////////////////////私有方法//////////////////////////////////
    private void setUI(){
        int paperStyle = mMockInfo.getType();
        if (ConfigExam.bNightMode) {
            paperStyle += 100;// 夜间模式图标类型 + 100
            mTvName.setTextColor(getResources().getColor(R.color.yj_gray_four));
        }else{            
            mTvName.setTextColor(getResources().getColor(R.color.yj_black_four));
        }
        // MockBitmapManager maps the adjusted style to a drawable resource id; for example, type 3
        // in night mode becomes 103 before the lookup.
        int resid = MockBitmapManager.getInstance().getNormalDrawable(paperStyle);
        mCheckedTextView.setBackgroundResource(resid);
        
        // Both the day and night variants of style 7 are checked. Their background is cast to
        // AnimationDrawable and started, so that resource must be a frame animation.
        if(paperStyle == 7 || paperStyle == 107){
            //启动背景的帧动画
            AnimationDrawable background = (AnimationDrawable) mCheckedTextView.getBackground();  
            background.start();  
        }
        mTvName.setText(mMockInfo.getName());
    }
    
}
