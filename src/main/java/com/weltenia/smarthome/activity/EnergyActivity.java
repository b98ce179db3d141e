/*
 * Shows current, voltage and power values passed in as int intent extras, each defaulting to 0.
 * onInit reads them before the views exist, and onInitViews formats them with units.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class EnergyActivity extends BaseActivity{
	private ActionBar mActionBar;
	protected TextView mDianliuTv;
	protected TextView mDianyaTv;
	protected TextView mPowerTv;
	protected int mDianliuValue;
	protected int mDianyaValue;
	protected int mPowerValue;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_energy);
		mDianliuValue = getIntent().getIntExtra("dianliu", 0);
		mDianyaValue = getIntent().getIntExtra("dianya", 0);
		mPowerValue = getIntent().getIntExtra("power", 0);
	}
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("能耗");
		
		mDianliuTv = (TextView) findViewById(R.id.dianliu);
		mDianyaTv = (TextView) findViewById(R.id.dianya);
		mPowerTv = (TextView) findViewById(R.id.power);
	}
	@Override
	protected void onInitViews() {
		super.onInitViews();
		// A value of 255 is shown as zero; current and power arrive in tenths and are divided by
		// 10, e.g. 23 becomes 2.3A, while voltage is shown as given.
		if(mDianliuValue == 255)
			mDianliuTv.setText("0A");
		else
			mDianliuTv.setText((mDianliuValue/10.f) + "A");
		
		if(mDianyaValue == 255)
			mDianyaTv.setText("0V");
		else
			mDianyaTv.setText((mDianyaValue) + "V");
		
		if(mPowerValue == 255)
			mPowerTv.setText("0W");
		else
			mPowerTv.setText((mPowerValue/10.f) + "W");
		
	}
}
