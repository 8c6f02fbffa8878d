/*
 * Replaces the stored user with the one the page sends. On an IO thread it reads the userInfo
 * string from the JSON, parses it into a UserEntity with Gson and clears the user table. When the
 * token is non-empty, it also inserts the user and sets the CoreModule token. The callback gets
 * "true", or "false" when parsing fails.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.text.TextUtils;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreDatabase;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.system.model.db.entity.UserEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 通知移动终端保存用户信息
 */
public class JSSetUserInfoHandler implements BridgeHandler {

    /**
     * 功能描述:设置用户信息到本地数据库
     */
    public static final String HANDLER_NAME_SET_USER_INFO = "setUserInfo";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {

        ThreadPoolUtils.executeIoTask(new Runnable() {
            @Override
            public void run() {
                // Null data ends the task with no reply.
                if (data == null) return;

                LogUtils.d(TAG, "JSSetUserInfoHandler");
                //执行功能代码
                boolean executeResult = true;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String userInfo = jsonObject.getString("userInfo");
                    UserEntity userEntity = new Gson().fromJson(userInfo, UserEntity.class);
                    // 解析成功后才清除旧用户，错误的数据不会清掉已保存的用户
                    CoreDatabase.getInstance().getUserDao().deleteAll();
                    // A parsed user without a token still clears the table, which leaves no stored
                    // user while the reply is true.
                    if (userEntity != null && !TextUtils.isEmpty(userEntity.getToken())) {
                        CoreModule.getInstance().setToken(userEntity.getToken());
                        CoreDatabase.getInstance().getUserDao().insertUser(userEntity);
                    }
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    executeResult = false;
                }
                // Replies from the IO thread, unlike the handlers that post back to the UI thread.
                function.onCallBack(Boolean.toString(executeResult));
            }
        });

    }
}
