/*
 * Collects a name and a mobile number and posts them to user/friends under the stored user id. The
 * fields can be typed in, or filled from a contact picked in the system contacts app. The action
 * bar's submit view is relabelled and starts that picker with request code 1. onActivityResult
 * then moves to the chosen contact row, and getContactPhone queries that contact's phone rows to
 * fill both fields. The add button checks the fields and posts them, and the result is reported
 * only by toast.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    protected EditText mMobileView, mNameView;
    protected Button mAddBtn;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_family);
    }


    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("添加用户");
        mActionBar.getSumbitView().setText("联系人");
        // The action bar's submit view is reused as the contact-picker button, and onClick handles
        // it under its submit_action id.
        mActionBar.getSumbitView().setOnClickListener(this);
        mNameView = (EditText) findViewById(R.id.name);
        mMobileView = (EditText) findViewById(R.id.mobile);
        mAddBtn = (Button) findViewById(R.id.add);
        mAddBtn.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_action:
                // 从联系人中选择
                Intent i = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // 请求代码可以是任意值
                startActivityForResult(i, 1);
                break;
            case R.id.add:
                addUser();
                break;
        }
    }

    protected void addUser(){
        String name = mNameView.getText().toString().trim();
        String mobile = mMobileView.getText().toString().trim();

        // Both values are trimmed first, so a field holding only spaces counts as empty and
        // nothing is posted.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)){
            toast("请填写必要信息");
            return;
        }
        String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

        Rest rest = new Rest("user/friends");
        rest.addParam("userId", userid);
        // friendId is left empty. The mobile number is sent as friendName and the typed name as
        // friendTag; for example, name "Anna" with mobile "13800000000" sends
        // friendName=13800000000 and friendTag=Anna.
        rest.addParam("friendId", "");
        rest.addParam("friendName", mobile);
        // The group id is always sent as "0".
        rest.addParam("groupId", "0");
        rest.addParam("friendTag", name);

        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast("添加用户成功");
                try{
                    // A reply without a "data" object throws JSONException, which is only logged
                    // after the success toast has already shown.
                    String dataStr = rawJsonObj.getJSONObject("data").toString();
                    ShareUser user = JsonUtil.jsonStringToObject(dataStr, ShareUser.class);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                toast("添加用户失败");
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                toast("添加用户失败");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //requestCode标示请求的标示，resultCode表示有数据
        switch (requestCode) {
            case 1:
                // Only RESULT_OK is handled, so backing out of the picker leaves both fields as
                // they were.
                if (resultCode == RESULT_OK) {
                    // 从联系人中选择
                    Uri contactData = data.getData();
                    // managedQuery ties the contact cursor's lifecycle to the activity, and
                    // moveToFirst places it on the single picked row that getContactPhone reads.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    c.moveToFirst();
                    // 获得联系人姓名和电话
                    getContactPhone(c);
                }
                break;
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getContactPhone(Cursor cursor) {
        // A contact whose HAS_PHONE_NUMBER is 0 leaves both fields unchanged.
        if (cursor.getInt(cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // The contact id is bound through the "?" placeholder, so only phone rows of that one
            // contact come back.
            Cursor phone = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{id}, null);

            if (phone.moveToFirst()) {
                // Every phone row overwrites both fields, so the last row wins; a contact with two
                // numbers ends with the second one shown.
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int numberIndex = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String strname = phone.getString(nameIndex);
                    String strPhoneNumber = phone.getString(numberIndex);
                    mNameView.setText(strname);

                    mMobileView.setText(strPhoneNumber);
                }
            }
            // Only the phone cursor is closed here, while the contact cursor is left to
            // managedQuery.
            if (!phone.isClosed()) {
                phone.close();
            }
        }
    }
}
