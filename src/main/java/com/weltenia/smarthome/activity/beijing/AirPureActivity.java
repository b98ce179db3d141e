/*
 * Shows a screen with a title bar, a seek bar and a text label, and writes the seek bar's progress
 * into the label as a percentage. onInit sets the layout that onFindViews later searches with
 * findViewById, so onInit must run first or every lookup returns null.
 */
package com.weltenia.smarthome.activity.beijing;

import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class AirPureActivity extends BaseActivity {

    private ActionBar mActionBar;
    
    protected TextView mDegreeView;
    protected SeekBar mSeekBarView;
    
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_air_pure);
    }
    
    @Override
    protected void onFindViews() {
        super.onFindViews();
        
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("空气净化系统");
        mDegreeView = (TextView) findViewById(R.id.water_degree);
        mSeekBarView = (SeekBar) findViewById(R.id.seekbar);
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            // Runs for user drags and for programmatic changes alike, because fromUser is ignored.
            // A progress of 37 shows as "37%". Nothing here reaches a device.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mDegreeView.setText(progress+"%");
            }
        });
    }
    
    @Override
    protected void onInitViews() {
        super.onInitViews();
    }
}
