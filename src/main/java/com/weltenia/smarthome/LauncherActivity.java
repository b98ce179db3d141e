/*
 * Splash screen that shows the boot layout and fetches server-provided URLs. After two seconds it
 * opens the login screen, or logs in with the saved credentials when a username is saved. Every
 * path ends by launching the next screen and finishing this one, so the splash never stays on the
 * back stack.
 */
package com.weltenia.smarthome;

import android.os.Handler;
import android.text.TextUtils;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.youshang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        // Set in onInit because BaseActivity requests the no-title feature earlier in onCreate,
        // and views are looked up only afterwards.
        setContentView(R.layout.activity_boot);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Not waited on: the delayed navigation below goes ahead whether or not the URL list has
        // arrived.
        getUrls();
        final String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");

        // An empty saved username means there was no earlier login, so the user goes straight to
        // the login screen.
        if(TextUtils.isEmpty(username)){
            // The Handler binds to the looper of the thread running onCreate, so the delayed step
            // runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launch(LauncherActivity.this, LoginActivity.class, null);
                    finish();
                }
            }, 2000);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(username);
                }
            }, 2000);
        }
    }


    /**
     * Reads the data array and overwrites the static URLs by id: 1 sets about, 2 help and 3 buy.
     * Other ids are ignored, and a malformed entry stops processing of the rest.
     */
    protected void getUrls() {
        Rest rest = new Rest("client/list_urls");
        rest.get(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                try{
                    JSONArray urls = rawJsonObj.getJSONArray("data");
                    int len = urls.length();
                    for(int i = 0; i<len;i++){
                        JSONObject obj = urls.getJSONObject(i);
                        int id = obj.getInt("id");
                        String url = obj.getString("url");
                        if(id==1){
                            GlobalApplication.URL_ABOUT = url;
                        }else if(id==2){
                            GlobalApplication.URL_HELP = url;
                        }else if(id ==3){
                            GlobalApplication.URL_BUY = url;
                        }
                    }
                }catch (JSONException e){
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

    /**
     * Sends the saved password MD5-hashed through Md5Util. On success the data object becomes the
     * global User and the main menu opens. A parse error, a failure reply or a network error all
     * fall back to the login screen.
     */
    protected void login(final String username){
        GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        String password = GlobalApplication.getInstance().PREF_MANAGER.getString("password", "");
        Rest rest = new Rest("user/login");
        rest.addParam("username", username);
        rest.addParam("password", Md5Util.MD5Encode(password));
        rest.post(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                try{
                    JSONObject data = rawJsonObj.getJSONObject("data");
                    User user = JsonUtil.jsonStringToObject(data.toString(), User.class);
                    GlobalApplication.getInstance().setUser(user);
                    launch(LauncherActivity.this, SlideMenuActivity.class, null);
                    finish();
                }catch (JSONException e){
                    e.printStackTrace();
                    launch(LauncherActivity.this, LoginActivity.class, null);
                    finish();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                launch(LauncherActivity.this, LoginActivity.class, null);
                finish();
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                launch(LauncherActivity.this, LoginActivity.class, null);
                finish();
            }
        });
    }
}
