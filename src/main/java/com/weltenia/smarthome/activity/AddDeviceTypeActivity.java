/*
 * Offers a choice of device kinds over a blurred background and routes each choice to the next
 * step. Tapping the surrounding container closes the screen. The chazuo option opens
 * AddPluginActivity, and the ufo and rect options open AddDeviceDetailActivity with type 1; each
 * of these then closes this screen. The hezi option instead opens a scanner and waits for its
 * result. The scanned text, after a prefix is added, goes to the equipment/bind endpoint together
 * with the stored user id and tag id, and a successful reply is broadcast as a DeviceEntity.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.StringUtils;
import com.weltenia.smarthome.youshang.R;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceTypeActivity extends BaseActivity implements View.OnClickListener {


    private View mContainerView;
    private TextView mAddUfoView, mAddChazuoView, mAddAlarmView, mAddHeziView, mAddRectUfoView;


    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_device_type);
        // FLAG_BLUR_BEHIND is passed as both the value and the mask, so no other window flag is
        // changed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }


    @Override
    protected void onFindViews() {
        super.onFindViews();
        mAddUfoView = (TextView) findViewById(R.id.ufo);
        mAddChazuoView = (TextView) findViewById(R.id.chazuo);
        mAddAlarmView = (TextView) findViewById(R.id.alarm);
        mAddHeziView = (TextView) findViewById(R.id.hezi);
        mAddRectUfoView = (TextView) findViewById(R.id.rect);

        mAddUfoView.setOnClickListener(this);
        mAddChazuoView.setOnClickListener(this);
        mAddAlarmView.setOnClickListener(this);
        mAddHeziView.setOnClickListener(this);
        mAddRectUfoView.setOnClickListener(this);

        mContainerView = findViewById(R.id.container);
        // The container's click handler finishes the activity, so a tap outside the option views
        // dismisses the chooser.
        mContainerView.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.container:
                finish();
                break;
            case R.id.chazuo:
                Intent intent = new Intent();
                intent.setClass(this, AddPluginActivity.class);
                startActivity(intent);
                // Finishing right after the start means pressing back in AddPluginActivity skips
                // this chooser.
                finish();
                break;
            case R.id.hezi:
                Intent scanIntent = new Intent();
                scanIntent.setClass(this, CaptureActivity.class);
                // There is no finish here, because this activity has to stay alive to receive the
                // scan in onActivityResult.
                startActivityForResult(scanIntent, Constants.REQUEST_SCAN);

                break;
            case R.id.ufo:
            // Both ids fall into the same branch, so ufo and rect open the same detail screen with
            // the same type value 1.
            case R.id.rect:
                Intent detailIntent = new Intent();
                detailIntent.setClass(this, AddDeviceDetailActivity.class);
                detailIntent.putExtra("type", 1);
                startActivity(detailIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked: any reply to REQUEST_SCAN that carries data goes on to
        // binding, and a reply without data is ignored.
        if (requestCode == Constants.REQUEST_SCAN && data != null) {
            String result = data.getStringExtra("result");

            // The scanned text is appended to the fixed prefix "02301D" to form the mac value; for
            // example, a scan of "AABBCC" gives "02301DAABBCC" before splitMacWithLine reformats
            // it.
            bindSmartDevice("02301D" + result);
        }
    }

    /**
     * Rebuilds the selected tag from preferences, falling back to id 0 and the name "全部" when
     * nothing is stored.
     */
    private Tag getCurrentTag(){
        int id = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String name = GlobalApplication.PREF_MANAGER.getString("tagname", "全部");

        Tag tag = new Tag();
        tag.setTagid(id);
        tag.setTagname(name);

        return tag;
    }

    protected void bindSmartDevice(String mac){

        Tag tag = getCurrentTag();
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

        Rest rest = new Rest("equipment/bind");
        rest.addParam("mac", StringUtils.splitMacWithLine(mac));
        // The slave id is always sent as "00-00".
        rest.addParam("slaveid", "00-00");
        rest.addParam("userid", userid);
        // Concatenating with "" turns the int id into the string parameter, so tag 3 is sent as
        // "3".
        rest.addParam("tagid", tag.getTagid() + "");
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {

                hideProgressDialog();

                toast("添加设备成功");

                Log4j.i(rawJsonObj.toString());
                try{
                    // If the reply has no "data" object, JSONException is only logged, and the
                    // screen then stays open without a broadcast even though the success toast has
                    // already shown.
                    String dataStr = rawJsonObj.getJSONObject("data").toString();
                    DeviceEntity device = JsonUtil.jsonStringToObject(dataStr, DeviceEntity.class);
                    // Receivers of this action get the parsed device under "data" here, but
                    // AddPluginActivity sends the same action with no extra.
                    Intent intent = new Intent("smartdevice.added.notify");
                    intent.putExtra("data", device);
                    sendBroadcast(intent);

                    finish();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                // On failure the server's message is shown in a dialog and the screen stays open,
                // so the scan can be retried.
                alert(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                Log4j.i("onError");
                toast("添加设备失败");
            }
        });
    }
}
