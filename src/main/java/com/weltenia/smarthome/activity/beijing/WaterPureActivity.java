/*
 * Shows a water purification screen where a checkbox switches an image between its selected and
 * plain wash drawables. The layout set in onInit must exist before onFindViews looks up the title
 * bar, image and checkbox and attaches the listener.
 */
package com.weltenia.smarthome.activity.beijing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class WaterPureActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    
    protected ImageView mWashImgView;
    protected CheckBox mToogleView;
    
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_water_pure);
    }
    
    @Override
    protected void onFindViews() {
        super.onFindViews();
        
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("水净化系统");
        
        mWashImgView = (ImageView) findViewById(R.id.img);
        mToogleView = (CheckBox) findViewById(R.id.toggle);
        mToogleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only when the checked state changes, so the image shown at
                // start is whatever the layout defines. After that, every toggle, whether by touch
                // or by setChecked, swaps the drawable.
                mWashImgView.setImageResource(isChecked ? R.drawable.demo_wash_select : R.drawable.demo_wash);
            }
        });
    }
    
    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        
    }
}
