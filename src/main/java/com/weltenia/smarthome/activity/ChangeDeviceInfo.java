/*
 * Lets the user rename a device and change its picture. onInitViews finds the device from the mac
 * and slaveMac intent extras and closes the screen if none matches. A new picture comes from the
 * camera or a gallery pick; onActivityResult stores its path in avatarPath and submits at once,
 * while the save button submits whatever name and path are set. submitDeviceInfo posts them to the
 * server. On success it replaces the device's entity with the returned data, broadcasts a
 * status-change intent and reloads the picture.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceInfo extends BaseActivity implements View.OnClickListener  {
	private ActionBar mActionBar;
	private EditText mNameTv;
	private ImageView mAvatarIv;
	private Button mSaveBtn;
	
	protected String mDeviceMac;
	protected String mSlaveMac;
	protected SmartDevice mDevice;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_change_deviceinfo);
	}
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("修改设备名称/头像");
		mNameTv = (EditText) findViewById(R.id.name);
		
		mAvatarIv = (ImageView) findViewById(R.id.avatar);
		
		mSaveBtn = (Button) findViewById(R.id.save);
		
		mAvatarIv.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		// The lookup key is both addresses with dashes removed, joined, e.g. "AA-BB" and "CC-DD"
		// give "AABBCCDD"; both extras must be present.
		String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");

		mDevice = DeviceManager.getSmartDevice(deviceKey);
		
		// If no device matches the key, there is nothing to edit and the screen closes.
		if(mDevice != null){
			mNameTv.setText(mDevice.getDeviceEntity().getName());
		loadPic();
		} else {
			toast("设备未找到");
			finish();
		}
	}
	
	protected void loadPic(){
		String pic = mDevice.getDeviceEntity().getPicurl();
		// A null, empty or whitespace-only URL falls back to the bundled default picture.
		if(pic == null || TextUtils.isEmpty(pic.trim())){
				Picasso.with(this).load(R.drawable.default_device_ufo_1).into(mAvatarIv);
		} else{
			Picasso.with(this).load(pic).into(mAvatarIv);
		}
	}
	
	protected void popupWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] { "拍照", "相册", "取消", },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Position 0 starts the camera and 1 the gallery; the cancel item takes
						// the default branch and does nothing more here.
						switch (pos) {
						case 0:
							capture();
							dialog.dismiss();
							break;
						case 1:
							pickPhotos();
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		builder.show();
	}
	protected void pickPhotos() {
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists()) {
			cropFile.delete();
		}

		// Without external storage the picker is not launched and the user only sees a toast.
		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(ChangeDeviceInfo.this, "无sd卡", Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
				intentPick.setType("image/*");
				intentPick.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intentPick,
						PICK_IMAGE_ACTIVITY_REQUSET_CODE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUSET_CODE = 200;
	private String avatarPath;
	protected void capture() {
		// Deleting the temporary file first matters because onActivityResult treats its existence
		// as proof that the camera wrote a photo.
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		// 如果cropfile存在,先删除
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists()) {
			cropFile.delete();
		}

		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(ChangeDeviceInfo.this, "无sd卡", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The camera writes the full image to the temporary file rather than returning it in
			// the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
			startActivityForResult(intent,
					CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
	protected void submitDeviceInfo(){
		final String name = mNameTv.getText().toString();
		// The request always carries the equipment id; name and file are added only when set, so
		// an empty name field sends no name.
		Rest rest = new Rest("equipment");
		rest.addParam("equipmentid", mDevice.getDeviceEntity().getEquipmentid());
		showProgressDialog("", "正在提交数据...");
		if(!TextUtils.isEmpty(name)){
			rest.addParam("name", name);
		}
		// avatarPath keeps its value after a submit, so a later save sends the same picture again.
		if(avatarPath != null && !TextUtils.isEmpty(avatarPath)){
			rest.addParam("file", new File(avatarPath));
		}
		rest.postFile(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				Log4j.e("post file = " + rawJsonObj);
				toast("修改设备信息成功");
				hideProgressDialog();
				try {
					// The server's data object becomes a new entity that replaces the device's old
					// one, so loadPic then reads the new picture URL.
					String data = rawJsonObj.getJSONObject("data").toString();
					DeviceEntity entity = JsonUtil.jsonStringToObject(data, DeviceEntity.class);
					mDevice.setDeviceEntity(entity);
					notifySmartDeviceDataChanged();
					
					loadPic();
					mAvatarIv.postInvalidate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				toast("修改设备信息失败");
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast("修改设备信息失败");
				hideProgressDialog();
			}
		});
	}
	protected void notifySmartDeviceDataChanged(){
		// The product type travels as the type extra for any receiver of this action.
		Intent intent = new Intent("smartdevice.status.change");
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		sendBroadcast(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.avatar:
			popupWindow();
			break;
		case R.id.save:
			submitDeviceInfo();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker returns here without touching avatarPath.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri imageUri = null;
		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: {
			File tmpFile = new File(Constants.DISH_TMP_FILE);
			if (tmpFile.exists()) {
				avatarPath = Constants.DISH_TMP_FILE;
				submitDeviceInfo();
			} else {
				Toast.makeText(ChangeDeviceInfo.this, "创建图片失败", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case PICK_IMAGE_ACTIVITY_REQUSET_CODE: {
			if (data != null) {
				imageUri = data.getData();
			}

			if (imageUri == null) {
				return;
			}
			// The picked content URI is resolved to a file path; if no file exists there the user
			// is asked to choose again.
			String path = SDcardUtil.getAbsoluteFilePath(ChangeDeviceInfo.this,
					imageUri);
			File auxFile = new File(path);
			if (!auxFile.exists()) {
				Toast.makeText(ChangeDeviceInfo.this, "请重新选择图片", Toast.LENGTH_SHORT).show();
				break;
			}
			avatarPath = path;
			submitDeviceInfo();
		}
			break;
		}
	}
}
