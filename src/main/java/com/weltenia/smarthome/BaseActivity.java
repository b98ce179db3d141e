/*
 * Base screen that every activity extends. onCreate sets the orientation from the "vertScreen"
 * extra, hides the title bar and registers the screen with GlobalApplication. It then calls the
 * hooks initWindow, onInit, onFindViews and onInitViews in that order, and stops before the view
 * hooks if onInit finished the screen. It also reports pause and resume to analytics and manages
 * one progress dialog. The toast, alert and dialog helpers post to the UI thread, so they can be
 * called from any thread.
 */
package com.weltenia.smarthome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.smarthome.youshang.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	public GlobalApplication mApplication;
	public static void launch(Context ctx, Class<?> clazz, Bundle bundle) {
		Intent i = new Intent();
		i.setClass(ctx, clazz);
		if (null != bundle) {
			i.putExtras(bundle);
		}
		ctx.startActivity(i);
	}
	/**
	 * At most one dialog is kept: each show dismisses the previous one first, and hide clears the
	 * field.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to true, so screens are portrait unless a caller passes false.
		setRequestedOrientation(getIntent().getBooleanExtra("vertScreen", true)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before content is set, which subclasses do later in
		// onInit.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		mApplication=(GlobalApplication)this.getApplication();
		// Lets the application finish this screen in bulk; undone in onDestroy.
		mApplication.mActivityList.add(this);
		initWindow();
		onInit();
		// A screen that finishes in onInit (e.g. its device is gone) sets up no views.
		if (isFinishing()) return;
		onFindViews();
		onInitViews();
	}

	protected void initWindow() {
	}

	protected void onInit() {

	}

	protected void onFindViews() {
		// 绑定控件
	}

	protected void onInitViews() {
		// 初始化数据
	}
	
	/**
	 * Re-runs onInitViews, so subclasses must keep that hook repeatable.
	 */
	public void refresh() {
		onInitViews();
	}

	protected void setTitle(String title) {
		// Only works with layouts that contain a view with id title.
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(title);
	}

	public void toast(final String t) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, t, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void alert(final String t) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(BaseActivity.this);
				b.setTitle("提示");
				b.setMessage(t);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				b.show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The page name is always BaseActivity's, so all screens report as one page.
		MobclickAgent.onPageEnd(BaseActivity.class.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(BaseActivity.class.getName());
	}

	@Override
	protected void onDestroy() {
		if(mProgressDialog!=null){
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		mApplication.mActivityList.remove(this);
		super.onDestroy();
	}

	public void onBack(View view) {
		finish();
	}

	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	public void showProgressDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(mProgressDialog != null)
						mProgressDialog.dismiss();
					// Indeterminate and cancellable by the user.
					mProgressDialog = ProgressDialog.show(BaseActivity.this,
							title, message, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showProgressDialog() {
		showProgressDialog(false);
	}

	/**
	 * cancel decides whether the back key can dismiss the dialog.
	 */
	public void showProgressDialog(final boolean cancel) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(mProgressDialog != null)
						mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(BaseActivity.this, "",
							"请稍候..", true, cancel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(mProgressDialog !=null) {
						mProgressDialog.dismiss();
						mProgressDialog=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
