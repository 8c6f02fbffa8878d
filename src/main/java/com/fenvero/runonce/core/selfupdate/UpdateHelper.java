/*
 * Checks for, downloads and installs a newer build of the app. checkUpdate fetches the latest
 * version on an IO thread and, back on the main thread, compares its code with the build's; only a
 * higher code opens the dialog. Choosing to update asks for storage permission, then download
 * saves the apk into the update directory off the main thread, and install hands it to the system
 * installer through a FileProvider URI. Manual checks also report "up to date" and failures by
 * toast, while automatic checks stay silent.
 */
package com.fenvero.runonce.core.selfupdate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvero.runonce.BuildConfig;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.http.HttpService;
import com.fenvero.runonce.core.utils.StorageUtils;
import com.callavex.base.rxhttp.download.DownloadApi;
import com.callavex.base.rxhttp.download.FileDownLoadObserver;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ToastUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * 检查新版本：向门户查询本应用的最新版本，高于当前版本时弹框提示，
 * 下载安装包到 StorageUtils.getUpdateDirPath() 后经 FileProvider 交给系统安装
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    /**
     * Must match a FileProvider authority in the manifest whose paths cover the update directory;
     * otherwise getUriForFile throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.fenvero.runonce.fileprovider";

    /**
     * @param activity 弹框所在页面，为 null 时用栈顶页面
     * @param manual   用户主动检查：已是最新版本或检查失败时也给出提示
     */
    public static void checkUpdate(final Activity activity, final boolean manual) {
        // The request runs on an IO thread and results come back on the main thread, where toasts
        // and the dialog can be shown.
        HttpService.getApi(UpdateApi.class).latest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<AppVersionBean>() {
                    @Override
                    public void onNext(AppVersionBean versionBean) {
                        // The comparison is strictly greater, so an equal code counts as up to
                        // date: a server code of 12 against build 12 shows only the manual toast.
                        if (versionBean.getVersionCode() > BuildConfig.VERSION_CODE) {
                            // Falls back to the top activity when none was given, and skips the
                            // dialog when there is no activity or it is already finishing.
                            Activity host = activity != null ? activity : ActivityUtils.getTopActivity();
                            if (host != null && !host.isFinishing()) {
                                showUpdateDialog(host, versionBean);
                            }
                        } else if (manual) {
                            ToastUtils.showShort("已是最新版本");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is always logged, but the user hears about it only on a manual
                        // check.
                        LogUtils.e(TAG, "checkUpdate", e);
                        if (manual) {
                            ToastUtils.showShort("检查更新失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void showUpdateDialog(final Activity activity, final AppVersionBean versionBean) {
        // The dialog is not cancelable, so back and outside touches do nothing and only the two
        // buttons close it.
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("发现新版本 V" + versionBean.getVersionName())
                .setMessage(versionBean.getDescription())
                .addAction("以后再说", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "立即更新", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // 安装包存到外部存储，先申请存储权限
                        new RxPermissions(activity)
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) {
                                        // The request folds both permissions into one result,
                                        // which is true only when both are granted.
                                        if (granted) {
                                            download(versionBean);
                                        } else {
                                            // A denial only explains where to grant access; the
                                            // update stops there until the user checks again.
                                            new AlertDialog.Builder(activity)
                                                    .setTitle("提示")
                                                    .setMessage("无法获取存储权限，请前往手机设置->应用程序，授权此应用的存储权限后继续更新！")
                                                    .setPositiveButton("确定", null)
                                                    .show();
                                        }
                                    }
                                });
                    }
                })
                .setCancelable(false)
                .show();
    }

    private static void download(AppVersionBean versionBean) {
        ToastUtils.showShort("正在下载新版本…");
        // The name carries the version code, so code 12 gives runonce_12.apk; each version gets
        // its own file, and downloading the same version again writes to the same name.
        final String fileName = "runonce_" + versionBean.getVersionCode() + ".apk";
        // The observer serves two roles: its saveFile writes the body inside the map step, and it
        // then receives the saved File or the failure.
        final FileDownLoadObserver<File> observer = new FileDownLoadObserver<File>() {
            @Override
            public void onDownLoadSuccess(File file) {
                // Installs with the application context, which outlives the dialog's activity;
                // that is why install adds the new-task flag.
                install(CoreModule.getInstance().getApplication(), file);
            }

            @Override
            public void onDownLoadFail(Throwable throwable) {
                LogUtils.e(TAG, "download", throwable);
                ToastUtils.showShort("新版本下载失败，请稍后重试");
            }

            @Override
            public void onProgress(int progress, long total) {
            }
        };
        // The user's token is sent with the download request.
        HttpService.getApi(DownloadApi.class)
                .downLoadFileWithAuth(CoreModule.getInstance().getToken(), versionBean.getUrl())
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // This runs on the IO scheduler, before observeOn, so the file is written
                        // off the main thread; an exception thrown here ends the stream with an
                        // error instead of a File.
                        return observer.saveFile(responseBody, StorageUtils.getUpdateDirPath(), fileName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static void install(Context context, File apk) {
        // Uses a content URI, because handing a file URI to another app is rejected from Android 7
        // on.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and the new-task flag is
        // required because the context here is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
