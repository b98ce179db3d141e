/*
 * Takes a device through network setup and account binding, driven by wukit SDK events. The add
 * button saves the entered Wi-Fi SSID and password, shows progress and starts smart config with a
 * timeout of 120. From then on the callback moves the flow step by step. Event 1000001 finds the
 * configured device among LAN devices, stops smart config and adds the device with the default
 * password, keeping its handle. Event 3 for that handle changes the device password, and event 5
 * posts the device to equipment/add once. Server success removes the device from the SDK,
 * broadcasts and finishes.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galaxywind.wukit.kits.WukitEventHandler;
import com.galaxywind.wukit.user.KitLanDev;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DevTypeUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddPluginActivity extends BaseActivity implements View.OnClickListener, WukitEventHandler {


    private EditText mSsdiView, mPwdView;
    private View mAddDeviceView;
    private ActionBar mActionBar;
    /**
     * Makes addDeviceToUser run at most once per add click, even if event 5 arrives again; each
     * add click resets it.
     */
    private boolean  mBinding = false;
    /**
     * Stays 0 until addDev returns, so event 3 is ignored until then. It is later used for the
     * type lookup and for delDev.
     */
    private int handle;
    /**
     * Set when event 1000001 finds the device, and addDeviceToUser reads its dev_sn as the mac.
     */
    private KitLanDev mDevice;


    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_device);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The two ranges cover the events the callback switches on: 1000001 and 1000002 in the
        // first, and 2, 3, 5 and 6 in the second.
        GlobalApplication.getKit().registerEvent(1000000, 1000099, 0, this);
        // Registered for handle 0, so events of every device arrive (handle is still 0 at the first start).
        GlobalApplication.getKit().registerEvent(0, 99,
                0, this);
    }


    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("添加设备");

        mSsdiView = (EditText)findViewById(R.id.ssid);
        mPwdView = (EditText)findViewById(R.id.password);

        APModeManager mApModeManager = new APModeManager(this);
        // The SSID is prefilled from the current connection.
        mSsdiView.setText(mApModeManager.getSsidNoQute());

        String ssid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
        String pwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
        // The saved password is restored only for the same network; a saved "home" while connected
        // to "home" fills it, and any other SSID leaves the field empty.
        if(ssid.equals(mApModeManager.getSsidNoQute())){
            mPwdView.setText(pwd);
        }

        mAddDeviceView = findViewById(R.id.add_device);
        mAddDeviceView.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_device:
                mBinding = false;
                String ssid = mSsdiView.getText().toString();
                String pwd = mPwdView.getText().toString();

                int timeout = 120;

                // An empty SSID or password stops the flow before any progress dialog or SDK call.
                if(ssid == null || pwd == null || ssid.isEmpty() || pwd.isEmpty()){
                    Toast.makeText(this, "输入不合法", Toast.LENGTH_LONG).show();
                    return;
                }
                showProgressDialog("", "正在匹配数据，请稍候...");

                // The values are saved before config starts, so the next visit on the same network
                // prefills the password.
                GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
                GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);

                GlobalApplication.getKit().startSmartConfig(ssid, pwd, 0, timeout);
                break;
            default:
                break;
        }
    }


    @Override
    public void callback(final int skdEvent, final int obj_handle, final int err_no) {

        switch (skdEvent){
            case 2:
                toast("登录设备失败");
                hideProgressDialog();
                break;
            case 3:
                // Event 3 is handled only after addDev has returned a positive handle, and only
                // for that device.
                if(handle > 0) {
                    if (obj_handle == handle) {
                        GlobalApplication.getKit().modPasswd(handle, Constants.PASSWORD_PLUGIN);
                        Log4j.e("pwdhandle");
                    }
                }
                break;
            case 5:
                // The first event 5 starts the server binding, and any later ones are skipped
                // while mBinding stays true.
                if(!mBinding){
                    toast("修改密码成功");
                    mBinding = true;
                    addDeviceToUser();
                }
                break;
            case 6:
                toast("修改密码失败");
                hideProgressDialog();
                break;
            case 1000001:
                // The device is matched by the event's handle, and its serial is turned into a
                // string with "" + so it can be passed to addDev.
                ArrayList<KitLanDev> lanDevs = GlobalApplication.getKit().getLanDevInfo();
                boolean found = false;
                String dev_sn = null;
                if (lanDevs != null) {
                    for (KitLanDev kdev: lanDevs) {
                        if (kdev.handle == obj_handle) {
                            toast("配置成功");
                            found = true;
                            dev_sn = "" + kdev.dev_sn;
                            mDevice = kdev;
                            break;
                        }
                    }
                    if (!found){
                        toast("配置失败");
                        hideProgressDialog();
                    }
                }

                // Smart config is stopped whether or not the device was found.
                GlobalApplication.getKit().stopSmartConfig();
                if(found){
                    // The device is added with the default password. A negative handle means the
                    // login step failed, and a valid handle is what event 3 later matches to
                    // change the password.
                    handle = GlobalApplication.getKit().addDev(dev_sn, Constants.PASSWORD_PLUGIN_DEFAULT);
                    if(handle < 0){
                        toast("登录设备失败");
                        hideProgressDialog();
                    }
                }
                break;
            case 1000002:
                toast("配置失败");
                hideProgressDialog();
                GlobalApplication.getKit().stopSmartConfig();
                break;
            default:
                break;
        }
    }

    private Tag getCurrentTag(){
        int id = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String name = GlobalApplication.PREF_MANAGER.getString("tagname", "全部");

        Tag tag = new Tag();
        tag.setTagid(id);
        tag.setTagname(name);

        return tag;
    }

    protected void addDeviceToUser(){

        UmengUtil.Event(this, UmengUtil.UmengEventId.EventPluginBindOk, new HashMap<>());

        Tag tag = getCurrentTag();
        // The type is resolved from the SDK handle. Only DEV_WUKONG_EH switches typeStr to
        // "00-04-00-02", and every other type keeps "00-04-00-01".
        DevTypeUtil.DevType type = DevTypeUtil.getInstance().getDevType(handle);
        //根据配置的设备返回不同的设备类型
        //默认一般设备
        String typeStr = "00-04-00-01";

        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

        Rest rest = new Rest("equipment/add");
        rest.addParam("slaveid", "00-00");
        rest.addParam("userid", userid);
        rest.addParam("tagid", tag.getTagid() + "");
        rest.addParam("mac", mDevice.dev_sn);
        if (type == DevTypeUtil.DevType.DEV_WUKONG_EH) {
            typeStr = "00-04-00-02";
        }
        rest.addParam("prdtype", typeStr);
        // Every device bound here gets the same fixed name.
        rest.addParam("name", "航母温控");
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {

                hideProgressDialog();

                toast("添加设备成功");

                Log4j.i(rawJsonObj.toString());
                // Once the server has accepted the device, it is removed from the SDK through the
                // same handle.
                GlobalApplication.getKit().delDev(handle);
                //发送全局更新通知
                Intent intent = new Intent("smartdevice.added.notify");
                // Unlike the bind flow in AddDeviceTypeActivity, this broadcast carries no device
                // extra.
                sendBroadcast(intent);

                finish();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                // On failure the server's message is shown, the device stays added in the SDK, and
                // the screen stays open.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Until onStart registers again, kit events are no longer delivered to this activity.
        GlobalApplication.getKit().unRegisterEvent(this);
    }
}
