/*
 * Returns the stored user to the page as JSON. handle observes the user table's LiveData with the
 * top activity as lifecycle owner and removes the observer on the first emission. It answers with
 * the first user serialized by Gson, also setting that user's token on CoreModule, or with an
 * empty string when no user is stored.
 */
package com.fenvero.runonce.core.jshandler.handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreDatabase;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.system.model.db.entity.UserEntity;
import com.google.gson.Gson;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.LogUtils;

import java.util.List;

public class JSGetUserInfoHandler implements BridgeHandler {
    public static final String HANDLER_NAME_GET_USER_INFO = "getUserInfo";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, "JSGetUserInfoHandler");
        // Without a top activity there is no lifecycle owner, so the handler returns and the page
        // gets no reply.
        if (ActivityUtils.getTopActivity() == null) return;

        LiveData<List<UserEntity>> userData = CoreDatabase.getInstance().getUserDao().findAll();
        // The top activity must be an AppCompatActivity for this cast to succeed.
        userData.observe((AppCompatActivity) ActivityUtils.getTopActivity(), new Observer<List<UserEntity>>() {
            @Override
            public void onChanged(@Nullable List<UserEntity> userEntities) {
                // 每次调用只应答一次，之后库里的变化不再回到这次的回调
                userData.removeObserver(this);
                if (userEntities != null && userEntities.size() > 0) {
                    //TODO 只取了第一行数据
                    LogUtils.d(TAG, userEntities.get(0));
                    CoreModule.getInstance().setToken(userEntities.get(0).getToken());
                    function.onCallBack(new Gson().toJson(userEntities.get(0)));
                } else {
                    LogUtils.d(TAG, "no user info");
                    function.onCallBack("");
                }

            }
        });
    }
}
