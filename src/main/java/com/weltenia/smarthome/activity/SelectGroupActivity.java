/*
 * Shows the logged-in user's device groups (tags) and lets them pick one, or move a device into
 * one. The group list is fetched from the server, and a local "全部" entry with id 0 is appended. If
 * the "move" extra is false, tapping a group saves its id and name to preferences and finishes
 * with RESULT_OK. If it is true, the tap posts a migrate request for the device given by the id,
 * mac and slaveid extras. The action bar button adds a group, and a long press on any group other
 * than id 0 offers delete or rename. Every successful add, rename or delete reloads the list
 * through getGroupList.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.adapter.TagListAdapter;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ActionBar mActionBar;
	protected ListView mListView;
	protected TagListAdapter mAdapter;
	private String mEquipmentId;
	private String mMac;
	private String mSlaveId;
	/**
	 * Read from the "move" extra, which defaults to false, so the screen is in selection mode
	 * unless the caller asks for move mode.
	 */
	private boolean mIsMoveOption; // 区分是选择分组，还是移动到新的分组

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_list);

		mIsMoveOption = getIntent().getBooleanExtra("move", false);
		// These three extras are only used by move2Group; they stay null when the caller does not
		// pass them.
		mEquipmentId = getIntent().getStringExtra("id");
		mMac = getIntent().getStringExtra("mac");
		mSlaveId = getIntent().getStringExtra("slaveid");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("选择分组");
		mActionBar.getSumbitView().setText("添加");
		mActionBar.getSumbitView().setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		getGroupList();
	}

	/**
	 * Rebuilds the current group from the preferences that onItemClick writes; with nothing saved
	 * it falls back to id 0 named "全部", the same values as the entry appended in getGroupList.
	 */
	private Tag getCurrentTag() {
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", "全部");
		Tag tag = new Tag();
		tag.setTagid(tagid);
		tag.setTagname(tagname);
		return tag;
	}

	/**
	 * Each call builds a new adapter instead of updating the old one, so the add, rename and
	 * delete callbacks can call it to get a fully fresh list.
	 */
	protected void getGroupList() {
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventSwitchDeviceGroup, new HashMap<String, String>());

		// Read before the request is sent, so the adapter gets the group that was current when
		// loading started.
		final Tag tag = getCurrentTag();
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag/" + userid);
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					JSONArray array = rawJsonObj.getJSONArray("data");
					List<Tag> tags = JsonUtil.jsonArrayStringToList(array.toString(),
							Tag.class);

					// The "全部" entry is built locally and added after the server's tags, so it
					// always sits last; its id 0 is what onItemLongClick checks to block delete
					// and rename.
					Tag defaultTag = new Tag();
					defaultTag.setTagid(0);
					defaultTag.setTagname("全部");
					tags.add(defaultTag);

					mAdapter = new TagListAdapter(SelectGroupActivity.this, tags, tag);
					mListView.setAdapter(mAdapter);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			addGroup();
			break;
		default:
			break;
		}
	}

	protected void addGroup() {
		// The OK and cancel buttons come from the inflated layout, not from the builder, so the
		// dialog only closes when their listeners call dismiss.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_group, null);
		final EditText groupNameTv = (EditText) view.findViewById(R.id.input);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新建分组");
		builder.setView(view);
		builder.create();
		// show() returns the dialog actually on screen; the button listeners below dismiss this
		// instance.
		final AlertDialog dialog = builder.show();

		View button = view.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = groupNameTv.getText().toString();
				// Empty input keeps the dialog open and shows a toast. Whitespace-only text is not
				// empty for TextUtils.isEmpty, so it is sent unchanged.
				if (TextUtils.isEmpty(groupName)) {
					toast("请输入分组名称");
				}
				else {
					addGroupRequest(groupName);
					dialog.dismiss();
				}
			}
		});

		View cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	protected void renameGroup(final Tag tag) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_group, null);
		final EditText groupNameTv = (EditText) view.findViewById(R.id.input);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改分组");
		builder.setView(view);
		builder.create();
		// The input is prefilled with the current name; the request sends the tag id turned into a
		// string, e.g. 5 becomes "5".
		groupNameTv.setText(tag.getTagname());
		final AlertDialog dialog = builder.show();

		Button button = (Button) view.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = groupNameTv.getText().toString();
				if (TextUtils.isEmpty(groupName)) {
					toast("请输入分组名称");
				}
				else {
					renameGroupRequest("" + tag.getTagid(), groupName);
					dialog.dismiss();
				}
			}
		});

		View cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends a PUT with the tag id and new name; the list reloads only on success, and a failure is
	 * only logged.
	 */
	protected void renameGroupRequest(String tagid, String groupName) {
		Rest rest = new Rest("user/tag");
		rest.addParam("tagid", tagid);
		rest.addParam("tagname", groupName);
		rest.put(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();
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

	/**
	 * Sends a POST with the user id and the new name; the server's reply is not read, because
	 * success just triggers a reload.
	 */
	protected void addGroupRequest(String groupName) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag");
		rest.addParam("userid", userid);
		rest.addParam("tagname", groupName);
		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();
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

	/**
	 * Sends a DELETE with the tag id in the path; the list reloads on success.
	 */
	protected void deleteGroupRequest(String tagId) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag/" + tagId);
		rest.delete(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		Tag tag = (Tag) adapterView.getItemAtPosition(position);
		// In move mode the screen stays open until the server confirms the move. In selection mode
		// it saves and returns RESULT_OK at once, leaving the choice in preferences for the
		// caller.
		if (mIsMoveOption) {
			move2Group(tag);
		}
		else {
			GlobalApplication.PREF_MANAGER.putInt("tagid", tag.getTagid());
			GlobalApplication.PREF_MANAGER.putString("tagname", tag.getTagname());
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position,
			long id) {
		final Tag tag = (Tag) adapterView.getItemAtPosition(position);
		if (tag.getTagid() != 0) // 全部不能删除
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new CharSequence[] { "删除", "修改组名", "取消" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int pos) {
							// The index follows the item array: 0 asks for delete confirmation, 1
							// opens rename, and "取消" at index 2 falls to default.
							switch (pos) {
							case 0: {
								confirmDelete(tag);
								dialog.dismiss();
							}
								break;

							case 1: {
								renameGroup(tag);
								dialog.dismiss();
							}
								break;

							default:
								break;
							}
						}
					});
			builder.show();
		}
		// Returning true consumes the long press even for "全部", so onItemClick does not also fire.
		return true;
	}

	/**
	 * Posts the chosen tag id together with the device extras read in onInit; choosing "全部" sends
	 * tagid "0". The screen finishes only on success; on failure the error is logged and the list
	 * stays open.
	 */
	protected void move2Group(Tag tag) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("equipment/migrate");
		rest.addParam("tagid", "" + tag.getTagid());
		rest.addParam("equipmentid", mEquipmentId);
		rest.addParam("userid", userid);
		rest.addParam("mac", mMac);
		rest.addParam("slaveid", mSlaveId);
		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				setResult(RESULT_OK);
				finish();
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

	/**
	 * The delete request is sent only from the positive button; cancel just closes the dialog.
	 */
	protected void confirmDelete(final Tag tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否删除该分组？");
		builder.setTitle("提示");
		builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteGroupRequest("" + tag.getTagid());
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
