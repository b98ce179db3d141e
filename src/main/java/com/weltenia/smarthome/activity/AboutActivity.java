/*
 * Shows the app's version and an entry to an About web page, and on demand asks the server for the
 * newest version of this build channel. The server's version number is compared with the installed
 * version code. If the server is newer, a dialog offers to open the download link; otherwise a
 * toast says the app is current. Network failures and malformed replies are only logged.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ManifestMetaDataUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	
	private TextView mVersionTv, mAboutTv;
	private View mVersionItem;
	
	@Override
	protected void onInit() {
		super.onInit();
		// The layout is set here so the findViewById calls in the later view hooks can find their
		// views.
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("软件版本");
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		mAboutTv = (TextView) findViewById(R.id.about);
		mAboutTv.setOnClickListener(this);
		
		mVersionItem = findViewById(R.id.version_item);
		mVersionItem.setOnClickListener(this);
		
		mVersionTv = (TextView) findViewById(R.id.version);
        // The version label shows the manifest version name, whereas the update check below
        // compares the integer version code.
        mVersionTv.setText(ManifestMetaDataUtil.getVersionName(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			// The title and URL go into a Bundle under the keys "title" and "url" and are handed
			// to WebViewActivity.launch.
			Bundle bundle = new Bundle();
			bundle.putString("title", "关于2026");
			bundle.putString("url", GlobalApplication.URL_ABOUT);
			WebViewActivity.launch(AboutActivity.this, WebViewActivity.class, bundle);
			break;
		case R.id.version_item:
			// 取版本信息
			Rest rest = new Rest("client/" + getString(R.string.channel) + "/find_version");
            rest.get(new Callback() {

                @Override
                public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                	Log4j.i(rawJsonObj.toString());
                    try {
                    	JSONObject obj = rawJsonObj.getJSONObject("data");
                        String desc = obj.getString("description");
                        // The "number" field must be an integer in the same sense as the local
                        // version code, because the two are compared directly.
                        int versionCode = obj.getInt("number");

                        int versionNow = ManifestMetaDataUtil.getVersionCode(AboutActivity.this);

                        // For example, a server number of 12 against an installed code of 11 shows
                        // the dialog, while 11 against 11 shows the toast.
                        if (versionCode > versionNow) {
                            // Each carriage return becomes a newline, so a server text with "\r\n"
                            // line ends shows as blank-line-separated paragraphs.
                            showHasUpdate(desc.replace("\r", "\n"));
                        } else {
                            AboutActivity.this.toast("当前版本已经是最新版");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On failure or error the result is only logged, so the user sees no feedback from
                // the tap.
                @Override
                public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                	Log4j.i(rawJsonObj.toString());
                }

                @Override
                public void onError() {
                	Log4j.i("onError");
                }
            });
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks whether to install the newer version, using the server's description as the dialog
	 * body.
	 */
	protected void showHasUpdate(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("检测到有新版本，是否安装？");

		builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// ACTION_VIEW on the apk_url resource hands the download to whichever app handles
				// that URI.
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        Uri content_url = Uri.parse(getString(R.string.apk_url));   
		        intent.setData(content_url);
		        startActivity(intent);
			}
		});

		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
}
