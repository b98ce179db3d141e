/*
 * Shows the logged-in user's family screen: the header with avatar, nickname and counts of bound
 * and shared devices, plus a grid of friends. Two REST calls run on their own: the device count
 * request once on setup, and the friends request on every onResume, so the grid refreshes after
 * returning from AddFamilyActivity. Both read the user id from PREF_MANAGER, which LoginActivity
 * writes. Grid taps either open a friend's shared devices or the add-family screen, and the two
 * count labels open the device list screens.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.adapter.FamilyGridAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends BaseActivity implements OnItemClickListener, android.view.View.OnClickListener{

	protected ActionBar mActionBar;
	protected TextView mUserTv;
	protected TextView mCntBindTv;
	protected TextView mCntShareTv;
	protected ImageView mAvatarView;
	protected GridView mUserGridView;
	/**
	 * The adapter is given this same list instance, so it is filled in place and followed by
	 * notifyDataSetChanged; replacing it with a new list would leave the grid showing the old one.
	 */
	protected List<ShareUser> mUserList;
	protected FamilyGridAdapter mGridAdapter;
	
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_family);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("我的家人");
		mUserTv = (TextView) findViewById(R.id.user);
		mCntBindTv = (TextView) findViewById(R.id.cnt_bind);
		mCntShareTv = (TextView) findViewById(R.id.cnt_share);
		mCntBindTv.setOnClickListener(this);
		mCntShareTv.setOnClickListener(this);
		mAvatarView = (ImageView) findViewById(R.id.avatar);
		mUserGridView = (GridView) findViewById(R.id.gridview);
		
		mUserList = new ArrayList<ShareUser>();
		mGridAdapter = new FamilyGridAdapter(this, mUserList);
		mUserGridView.setAdapter(mGridAdapter);
		mUserGridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		// The avatar is loaded only when a picture URL exists; otherwise the ImageView keeps
		// whatever the layout gives it.
		User user = GlobalApplication.getInstance().getLoginUser();
		if (!TextUtils.isEmpty(user.getPicurl())) {
			Picasso.with(this).load(user.getPicurl()).into(mAvatarView);
		}
		
		mUserTv.setText(user.getNickname());
		
		// Runs once per setup, unlike getFamilyUsers, so the counts are not refreshed on resume.
		getCntBindAndShared();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getFamilyUsers();
	}
	
	protected void getFamilyUsers() {
		GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		
		// The user id goes both into the path and as the userId parameter.
		Rest rest = new Rest("user/" + userid + "/friends");
		rest.addParam("userId", userid);
		rest.get(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// Cleared before parsing, so a JSONException after this point leaves the grid with
				// an emptied list once it next redraws.
				mUserList.clear();
				try {
					JSONArray jsonArr = rawJsonObj.getJSONArray("data");
					List<ShareUser> userList = JsonUtil.jsonArrayStringToList(jsonArr.toString(), ShareUser.class);
					for (ShareUser user : userList) {
						mUserList.add(user);
					}
					
					String[] familyNames = new String[]{"爸爸", "妈妈", "儿子", "女儿", "室友", "同事"};
					int defaultListSize = 6;
					
					// Pads the grid to six entries with tag-only placeholders, taking labels from
					// the front of familyNames; for example 2 friends give 4 placeholders labelled
					// with the first four names, and 6 or more friends give none.
					if (mUserList.size() < defaultListSize) {
						int less = defaultListSize - mUserList.size();
						for (int n = 0; n < less; n++) {
							ShareUser temp = new ShareUser();
							temp.setFriendTag(familyNames[n]);
							mUserList.add(temp);
						}
					}
					
					// Always appended last, whatever the friend count, so the grid holds at least
					// seven cells; isPerson false marks it as the add button in onItemClick.
					ShareUser shareUser = new ShareUser();
					shareUser.setPerson(false);
					mUserList.add(shareUser);
					
					mGridAdapter.notifyDataSetChanged();
					mUserGridView.postInvalidate();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}
			
			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}
	
	protected void getCntBindAndShared() {
		GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		
		Rest rest = new Rest("user/" + userid + "/equipment");
		rest.get(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				System.out.println(rawJsonObj.toString());
				try {
					int cntBind = 0;
					int cntShare = 0;
					
					// Every device that is not permission "1" counts as shared; for example
					// permissions "1", "2", "1" give 2 bound and 1 shared.
					JSONArray jsonArr = rawJsonObj.getJSONArray("data");
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(jsonArr.toString(), ShareDevice.class);
					for (ShareDevice shareDevice : deviceList) {
						if (shareDevice.getPermissions().equals("1")) { 
							// 自己添加的
							cntBind++;
						} else {
							cntShare++;
						}
					}
					
					mCntBindTv.setText("已绑定的设备： " + cntBind);
					mCntShareTv.setText("已共享的设备： " + cntShare);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Failures and errors leave both labels at their layout text.
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		ShareUser user = (ShareUser) adapterView.getItemAtPosition(position);
	
		Bundle bundle = new Bundle();
		// Entries without a user id, such as the padding cells, lead to AddFamilyActivity just
		// like the add button.
		if (!user.isPerson()) { // 添加家人按钮
			launch(this, AddFamilyActivity.class, null);
		} else {
			if (user.getUserId() != null) {
				// The detail screen gets the friend id as uid, the friend tag as name and the
				// friend name as mobile.
				bundle.putString("uid", user.getFriendId());
				bundle.putString("avatar", user.getFriendPicture());
				bundle.putString("name", user.getFriendTag());
				bundle.putString("mobile", user.getFriendName());
				launch(this, ShareUserDevicesActivity.class, bundle);
			} else {
				launch(this, AddFamilyActivity.class, null);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cnt_bind: // 已绑定的设备
			launch(this, MyDeviceListActivity.class, null);
			break;
		case R.id.cnt_share:
			launch(this, SharedToMeDeviceActivity.class, null);
			break;
		default:
			break;
		}
	}
}
