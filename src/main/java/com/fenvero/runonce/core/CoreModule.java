/*
 * Keeps app-wide state in one shared instance: the Application, a preferences store, a session
 * token, the current user and a traffic product name. onCreate must be called once with the
 * Application before the other members are useful. It sets up the database, the preferences store,
 * the thread pool, the log tag and the WeChat registration. Until then getApplication and
 * getConfiguration return null. The user, token and product name are plain fields that other code
 * sets and reads.
 */
package com.fenvero.runonce.core;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.fenvero.runonce.core.system.model.db.entity.UserEntity;
import com.callavex.base.arch.configuration.AppSharedPreferences;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ThreadPoolUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvero.runonce.wxapi.WXPayConstants;

public class CoreModule {
    private static final String TAG = "lyy";
    private static CoreModule sInstance = new CoreModule();
    private Application mApplication;
    private AppSharedPreferences mConfiguration;
    private String        mToken;
    private UserEntity     mCurrentUser;
    private String trafficProductName;

    public static CoreModule getInstance() {
        return sInstance;
    }

    public CoreModule() {
    }

    public void onCreate(Application app) {
        mApplication = app;
        CoreDatabase.init(app);
        // GuideActivity and SplashActivity both read and write the firstLaunch flag through this
        // store.
        mConfiguration = new AppSharedPreferences(app, "xjpublic");
        ThreadPoolUtils.init(2, 4);

        LogUtils.getConfig().setGlobalTag(TAG);
        initWXPay();
    }

    private void initWXPay(){
        IWXAPI api = WXAPIFactory.createWXAPI(mApplication, WXPayConstants.APP_ID);//微信的注册
        api.registerApp(WXPayConstants.APP_ID);
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getString(@StringRes int stringId) {
        return mApplication.getString(stringId);
    }

    public AppSharedPreferences getConfiguration() {
        return mConfiguration;
    }


    // 设置当前用户
    public void setCurrentUser(UserEntity user) {
        mCurrentUser = user;
    }

    // 获取当前用户
    public UserEntity getCurrentUser() {
        return mCurrentUser;
    }

    public String getToken() {
        return mToken;
    }
    public void setToken(String token) {
        mToken=token;
    }

    // 获取当前用户标识
    public long getCurrentIdentity() {
        // Falls back to 0 when no user is set, so 0 means nobody is signed in.
        return mCurrentUser != null ? mCurrentUser.getId() : 0;
    }

    // 判断是否登入
    public boolean isLogin() {
        // A user object alone is not enough: the user's own token must also be non-empty, so a
        // user set with a null or empty token counts as logged out. The separately stored mToken
        // plays no part here.
        return mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getToken());
    }

    /**
     * 强制退出应用
     */
    public void exit(){
        // Runs on the IO pool so the calling thread is not blocked during the two-second wait. The
        // process is then killed, and System.exit follows as a second way to end it.
        ThreadPoolUtils.executeIoTask(new Runnable() {
            @Override
            public void run() {
                //等待2秒
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, after which the process is killed
                    // early.
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    public String getTrafficProductName() {
        return trafficProductName;
    }

    public void setTrafficProductName(String trafficProductName) {
        this.trafficProductName = trafficProductName;
    }
}
