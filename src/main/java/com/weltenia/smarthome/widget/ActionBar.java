/*
 * Title bar view inflated from widget_action_bar. It sets its own minimum height and colour, wires
 * the back button to the hosting activity, and lets screens set the title and reach the right-hand
 * action view.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.youshang.R;

/**
 * 标题栏：返回、标题、右侧操作按钮(submit_action)
 */
public class ActionBar extends LinearLayout {

	private TextView mTitleTv;
	private TextView mSubmitTv;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		// 48 dp converted to pixels; for example, density 2.0 gives 96 px.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.parseColor("#1E88E5"));
		// attachToRoot true makes the inflated views children of this bar, which the findViewById
		// calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.widget_action_bar, this, true);
		mTitleTv = (TextView) findViewById(R.id.title);
		mSubmitTv = (TextView) findViewById(R.id.submit_action);
		// The cast requires the view's context to be a BaseActivity; in any other context the back
		// click throws ClassCastException.
		findViewById(R.id.action_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseActivity) getContext()).onBack(view);
			}
		});
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public TextView getSumbitView() {
		return mSubmitTv;
	}
}
