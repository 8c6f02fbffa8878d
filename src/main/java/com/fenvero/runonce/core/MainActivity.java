/*
 * Hosts one web-view fragment that loads the service's home page and exposes native features to
 * its script through named handlers. createFragment builds the address, creates the fragment once
 * and registers the handlers on it. onCreate makes the status bar translucent and schedules an
 * update check two seconds later. Back presses go to the web view's own history only while it
 * shows pages under one fixed address prefix. Otherwise they go to the registered back handlers
 * and then the default behavior. onStop removes the hosted fragment.
 */
package com.fenvero.runonce.core;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvero.runonce.BuildConfig;
import com.fenvero.runonce.core.jshandler.BusinessWebViewFragment;
import com.fenvero.runonce.core.jshandler.handler.JSCheckAppVersionHandler;
import com.fenvero.runonce.core.jshandler.handler.JSEncryptHandler;
import com.fenvero.runonce.core.jshandler.handler.JSFaceIdentifyHandler;
import com.fenvero.runonce.core.jshandler.handler.JSGetAppInfoHandler;
import com.fenvero.runonce.core.jshandler.handler.JSGetPhoneInfoHandler;
import com.fenvero.runonce.core.jshandler.handler.JSGetUserInfoHandler;
import com.fenvero.runonce.core.jshandler.handler.JSGotoTrafficHandler;
import com.fenvero.runonce.core.jshandler.handler.JSLocalStorageHandler;
import com.fenvero.runonce.core.jshandler.handler.JSNativeDownloadHandler;
import com.fenvero.runonce.core.jshandler.handler.JSOpenBrowserHandler;
import com.fenvero.runonce.core.jshandler.handler.JSOpenNewWebPageHandler;
import com.fenvero.runonce.core.jshandler.handler.JSQrCodeScanHandler;
import com.fenvero.runonce.core.jshandler.handler.JSSetUserInfoHandler;
import com.fenvero.runonce.core.jshandler.handler.JSSettingsHandler;
import com.fenvero.runonce.core.jshandler.handler.JSWXPayHandler;
import com.fenvero.runonce.core.selfupdate.UpdateHelper;
import com.callavex.base.arch.SingleFragmentActivity;
import com.callavex.base.arch.backkeyhandler.BackHandlerHelper;
import com.callavex.base.utils.LogUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;

public class MainActivity extends SingleFragmentActivity {

  public static final String TAG = "MainActivity";
  private BusinessWebViewFragment fragment;

  @Override
  public Fragment createFragment() {
    Bundle bundle = new Bundle();
    // A fresh random 10-character alphanumeric v parameter makes each load a distinct address, and
    // vr carries the version code, 10505 in this build.
    String url = "https://gat.xinjiang.gov.cn/Affairs/runonce_app/index.html#/Home?v="
        + RandomStringUtils.randomAlphanumeric(10) + "&vr=" + BuildConfig.VERSION_CODE;
    LogUtils.d("url-->" + url);
    bundle.putString("url", url);
    bundle.putBoolean("show_top_bar", false);
    // The fragment and its handlers are built only once. A later call still rebuilds the bundle
    // and address but returns the existing fragment, so the new address is not used.
    if (fragment == null) {
      fragment = BusinessWebViewFragment.newInstance(bundle);
      // Registers fifteen handlers, each under its own name string.
      fragment.registerHandler("qrCodeScan", new JSQrCodeScanHandler());
      fragment.registerHandler("faceIdentify", new JSFaceIdentifyHandler());
      fragment.registerHandler("mobileSettings", new JSSettingsHandler());
      fragment.registerHandler("setUserInfo", new JSSetUserInfoHandler());
      fragment.registerHandler("getUserInfo", new JSGetUserInfoHandler());
      fragment.registerHandler("getPhoneInfo", new JSGetPhoneInfoHandler());
      fragment.registerHandler("openBrowser", new JSOpenBrowserHandler());
      fragment.registerHandler("nativeDownload", new JSNativeDownloadHandler());
      fragment.registerHandler("localStorage", new JSLocalStorageHandler());
      fragment.registerHandler("gotoTraffic", new JSGotoTrafficHandler());
      fragment.registerHandler("openNewWebPage", new JSOpenNewWebPageHandler());
      fragment.registerHandler("weixinPay", new JSWXPayHandler());
      fragment.registerHandler("encrypt", new JSEncryptHandler());
      fragment.registerHandler("getAppInfo", new JSGetAppInfoHandler());
      fragment.registerHandler("checkAppVersion", new JSCheckAppVersionHandler());
    }

    return fragment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    QMUIStatusBarHelper.translucent(this);
    // 检查版本更新
    checkUpdate();
  }

  // 检查更新
  private void checkUpdate() {
    // The timer fires once after two seconds, and the result is observed on the main thread, so
    // the update check starts there.
    Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
      @Override
      public void accept(Long aLong) {
        UpdateHelper.checkUpdate(null, false);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // goBack is reached only when checkBackType is true, which already implies fragment is
    // non-null.
    if (checkBackType()) {
      fragment.goBack();
    } else {
      // The default back handling runs only if handleBackPress returns false.
      if (!BackHandlerHelper.handleBackPress(this)) {
        super.onBackPressed();
      }
    }
  }

  private boolean checkBackType() {
    if (fragment != null) {
      String url = fragment.getWebViewUrl();
      if (!TextUtils.isEmpty(url)) {
        // Only addresses starting with the fixed prefix navigate back inside the web view. A null
        // fragment or an empty or null address falls through to false.
        return url.startsWith("https://zwfw.xinjiang.gov.cn/");
      }
    }
    return false;
  }

  @Override
  protected void onStop() {
    // Looks up whatever fragment sits in the base layout's container, which need not be the cached
    // field. It removes that fragment synchronously with commitNow before the superclass stops.
    Fragment fragment = getSupportFragmentManager().findFragmentById(com.callavex.base.arch.R.id.fragment_container);
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }
    super.onStop();
  }
}
