/*
 * Shows the logged-in user's account, nickname, address and avatar. It opens other screens to
 * change the password, nickname and address, and it handles logout. onResume calls onInitViews
 * each time, so values edited elsewhere appear on return. An avatar change runs through
 * popupWindow, then capture or pickPhotos with a request code, then onActivityResult. That passes
 * a local file path to setUserAvatar, which uploads it and on success stores the returned URL in
 * the login user and loads it with Picasso.
 */
package com.weltenia.smarthome.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two request codes let onActivityResult tell the camera result (100) from the gallery
     * result (200).
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    private static final int PICK_IMAGE_ACTIVITY_REQUSET_CODE = 200;

    private ImageView mAvatarIv;
    private TextView mAccountTv;
    private TextView mNickTv;
    private TextView mAreaTv;
    private TextView mDetailTv;
    private ActionBar mActionBar;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_user);
    }
    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("个人资料");
        mAccountTv = (TextView) findViewById(R.id.account);
        mNickTv = (TextView) findViewById(R.id.nick);
        mAreaTv = (TextView) findViewById(R.id.area);
        mDetailTv = (TextView) findViewById(R.id.detail);
        mAvatarIv = (ImageView) findViewById(R.id.avatar);

        findViewById(R.id.modify).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.avatarItem).setOnClickListener(this);
        findViewById(R.id.nickItem).setOnClickListener(this);
        findViewById(R.id.detailItem).setOnClickListener(this);
        findViewById(R.id.modifyItem).setOnClickListener(this);

    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // When no user is logged in, nothing is filled and the views keep whatever they show.
        User user = GlobalApplication.getInstance().getLoginUser();
        if(user != null){
            mAccountTv.setText(user.getUsername());
            // Nickname and address are treated as URL-encoded. Null or empty values are set as
            // they are, and only non-empty ones are decoded, so "Home+Office" shows as "Home
            // Office".
            if(TextUtils.isEmpty(user.getNickname())){
                mNickTv.setText(user.getNickname());
            }else{
                mNickTv.setText(URLDecoder.decode(user.getNickname()));
            }
            if(TextUtils.isEmpty(user.getAddress())){
                mDetailTv.setText(user.getAddress());
            }else{
                mDetailTv.setText(URLDecoder.decode(user.getAddress()));
            }
            // The avatar is loaded only when a picture URL exists, so a user without one keeps the
            // layout's image.
            if (!TextUtils.isEmpty(user.getPicurl())) {
                Picasso.with(this).load(user.getPicurl()).into(mAvatarIv);
            }
        }

    }

    protected void setUserAvatar(String imageUri) {
        // The user id comes from stored preferences, with an empty string as the default, not from
        // the User object.
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

		// The image is posted as a file under "image" together with "userid". The callbacks below
		// report the outcome with a toast.
		Rest rest = new Rest("user/upload");
        rest.addParam("userid", userid);
        rest.addParam("image", new File(imageUri));
        rest.postFile(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast("修改资料成功");
				try {
                    // A success response is read as {"data":[{"url":...}]}, and only the first
                    // element's url is used. A JSONException is printed and ignored after the
                    // success toast has already shown.
                    JSONArray array = rawJsonObj.getJSONArray("data");
                    JSONObject data = array.getJSONObject(0);
                    String picurl = data.getString("url");
					User user = GlobalApplication.getInstance().getLoginUser();
					if (user != null) {
						// Updating the in-memory user keeps the new picture when onInitViews
						// refills the screen on the next onResume.
						user.setPicurl(picurl);
						if (picurl != null && !TextUtils.isEmpty(picurl)) {
							Picasso.with(UserActivity.this).load(picurl).into(mAvatarIv);
							mAvatarIv.postInvalidate();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // Failure logs the raw response; onError has no response and logs a fixed marker
                // instead.
                Log4j.i(rawJsonObj.toString());
                toast("修改资料失败");
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast("修改资料失败");
			}
		});
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        User u = GlobalApplication.getInstance().getLoginUser();
        switch (v.getId()){
            // Both the row and the button open the password screen.
            case R.id.modifyItem:
            case R.id.modify:
                launch(this, ModifyUserPwdActivity.class, null);
                break;
            case R.id.logout:
            	// Logout records the event, clears the stored "username" preference and opens the
            	// login screen. It then finishes the slide-menu activity and this one, so neither
            	// stays in the back stack.
            	UmengUtil.Event(UserActivity.this,UmengUtil.UmengEventId.EventLogout,new HashMap<String,String>());
            	GlobalApplication.getInstance().PREF_MANAGER.putString("username","");
                launch(this,LoginActivity.class,null);
                SlideMenuActivity.instance.finish();
                finish();
                break;
            case R.id.avatarItem:
                popupWindow();
                break;
            case R.id.nickItem:
                // The current value is prefilled in decoded form. "key" tells ModifyStringActivity
                // which field is edited ("nick" here, "address" below), and "hint" is passed with
                // it.
                String nickName = u.getNickname();
                if(!TextUtils.isEmpty(u.getNickname())){
                    nickName = URLDecoder.decode(u.getNickname());
                }
                bundle.putString("default",nickName);
                bundle.putString("hint","请输入用户昵称");
                bundle.putString("key", "nick");
                launch(UserActivity.this,ModifyStringActivity.class,bundle);
                break;
            case R.id.detailItem:
                String address = u.getAddress();
                if(!TextUtils.isEmpty(u.getAddress())){
                    address = URLDecoder.decode(u.getAddress());
                }
                bundle.putString("default",address);
                bundle.putString("hint","请输入用户地址");
                bundle.putString("key","address");
                launch(UserActivity.this,ModifyStringActivity.class,bundle);
                break;
        }
    }

    protected void popupWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Positions 0 and 1 start the camera and the gallery. The third item has no case, and
        // tapping any item of a setItems list closes the dialog anyway.
        builder.setItems(
                new CharSequence[] { "拍照", "相册","取消"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        switch (pos) {
                            case 0:
                                capture();
                                dialog.dismiss();
                                break;
                            case 1:
                                pickPhotos();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        builder.show();
    }

    protected void pickPhotos() {
        // Leftover temp and crop files are removed first, so a later existence check reflects only
        // the new image.
        File file = new File(Constants.DISH_TMP_FILE);
        if (file.exists()) {
            file.delete();
        }
        File file2 = new File(Constants.DISH_CROP_FILE);
        if (file2.exists()) {
            file2.delete();
        }

        // Without external storage, a toast is shown and nothing is launched.
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // A failure to start the picker, such as no app handling the intent, is caught and
                // printed.
                startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUSET_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void capture() {
        File file = new File(Constants.DISH_TMP_FILE);
        if (file.exists()) {
            file.delete();
        }
        File file2 = new File(Constants.DISH_CROP_FILE);
        if (file2.exists()) {
            file2.delete();
        }
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // EXTRA_OUTPUT makes the camera write the image to DISH_TMP_FILE. That is why
            // onActivityResult checks for the file instead of reading the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.DISH_TMP_FILE)));
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the views so values changed in ModifyStringActivity are shown on return.
        onInitViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored without a message.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    File srcfile = new File(Constants.DISH_TMP_FILE);
                    // capture deleted this file beforehand, so if it exists now, this capture
                    // wrote it; otherwise a toast reports the failure.
                    if (srcfile.exists()) {
                        setUserAvatar(Constants.DISH_TMP_FILE);
                    } else {
                        Toast.makeText(this, "创建图片失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PICK_IMAGE_ACTIVITY_REQUSET_CODE:
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    }
                    if (uri != null) {
                        // The content URI is resolved to a local path, which must exist as a file
                        // before upload; otherwise the user is asked to pick again. A null URI
                        // does nothing.
                        String path = SDcardUtil.getAbsoluteFilePath(this, uri);
                        File file = new File(path);
                        if (file.exists()) {
                            setUserAvatar(path);

                        } else {
                            Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    }
}
