/*
 * Downloads the file whose url and name the page sends into the app's download directory. handle
 * requests storage permissions and, on grant, calls downloadFile, which reads the stored token on
 * an IO thread, downloads through DownloadApi and saves the body via FileDownLoadObserver. Results
 * go through callJsHandler as a Gson-serialized BaseResultEntity: tag 1 with the saved path, or
 * tag 0 with a reason. isPortalUrl limits the token to the base host, and checkFileName keeps the
 * file inside the download directory.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.Manifest;
import android.app.AlertDialog;

import androidx.annotation.NonNull;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreDatabase;
import com.fenvero.runonce.core.http.HttpService;
import com.fenvero.runonce.core.jshandler.DownloadEntity;
import com.fenvero.runonce.core.system.model.db.entity.UserEntity;
import com.fenvero.runonce.core.utils.StorageUtils;
import com.google.gson.Gson;
import com.callavex.base.rxhttp.BaseResultEntity;
import com.callavex.base.rxhttp.download.DownloadApi;
import com.callavex.base.rxhttp.download.FileDownLoadObserver;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.ThreadPoolUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * 功能描述: 原生文件下载JSBridge参数响应处理类
 * {
 * "url":"文件下载地址",
 * "name":"文件名称"
 * }
 * 根据传递的参数，进行http请求下载指定url对应的文件
 * <p>
 * 依赖HttpService类
 */

public class JSNativeDownloadHandler implements BridgeHandler {

    public static final String HANDLER_NAME_NATIVE_DOWNLOAD = "nativeDownload";
    /**
     * Path prefix of the primary external storage; on success it is swapped for a readable label
     * before the path is shown to the page.
     */
    public static final String PATH_PREFIX = "/storage/emulated/0";

    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {

        DownloadEntity downloadEntity = new Gson().fromJson(data, DownloadEntity.class);
        // With no top activity the handler returns silently, since RxPermissions needs an
        // activity.
        if (ActivityUtils.getTopActivity() == null) return;

        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(new RxPermissions(ActivityUtils.getTopActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            downloadFile(downloadEntity, function);
                        } else {
                            new AlertDialog.Builder(ActivityUtils.getTopActivity())
                                    .setTitle("提示")
                                    .setMessage("无法获取文件下载权限，请前往手机设置->应用程序，授权此应用的存储权限后继续下载！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            BaseResultEntity resultEntity = new BaseResultEntity();
                            resultEntity.setTag(0);
                            resultEntity.setReason("无法获取文件下载权限");
                            callJsHandler(resultEntity, function);
                        }
                        // Disposed after the single permission result, so each call's subscription
                        // lives for one answer only.
                        disposable.dispose();
                    }
                }));
    }

    public void downloadFile(DownloadEntity downloadEntity, CallBackFunction function) {
        ThreadPoolUtils.getIoThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //获取最新的token，保证下载时的token是有效的；token只发给门户自己的主机
                List<UserEntity> userEntityList = CoreDatabase.getInstance().getUserDao().findAllSync();
                String token = "";
                // The token is read synchronously on this worker thread and is taken from the
                // first stored user; it stays empty when no user is stored or the url leaves the
                // base host.
                if (userEntityList != null && userEntityList.size() > 0 && isPortalUrl(downloadEntity.getUrl())) {
                    token = userEntityList.get(0).getToken();
                }

                final FileDownLoadObserver fileDownLoadObserver = new FileDownLoadObserver<File>() {
                    @Override
                    public void onDownLoadSuccess(File saveFile) {
                        BaseResultEntity resultEntity = new BaseResultEntity();
                        resultEntity.setTag(1);
                        // For example, a path under /storage/emulated/0/Download is shown with
                        // that prefix replaced by the storage label.
                        resultEntity.setResult(saveFile.getPath().replace(PATH_PREFIX, "手机内部存储"));
                        callJsHandler(resultEntity, function);
                    }

                    @Override
                    public void onDownLoadFail(Throwable e) {
                        BaseResultEntity resultEntity = new BaseResultEntity();
                        resultEntity.setTag(0);
                        resultEntity.setReason(e.getMessage());
                        callJsHandler(resultEntity, function);
                    }

                    @Override
                    public void onProgress(int progress, long total) {
                    }
                };

                HttpService.getApi(DownloadApi.class)
                        .downLoadFileWithAuth(token, downloadEntity.getUrl())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<ResponseBody, File>() {
                            @Override
                            public File apply(@NonNull ResponseBody responseBody) throws Exception {
                                // checkFileName runs before anything is written, so a name that
                                // escapes the download directory aborts the save with an
                                // IOException.
                                String fileName = checkFileName(String.valueOf(StorageUtils.getDownloadDir()), downloadEntity.getName());
                                return fileDownLoadObserver.saveFile(responseBody, StorageUtils.getDownloadDir(), fileName);
                            }
                        })
                        .subscribe(fileDownLoadObserver);
            }
        });


    }


    /**
     * Resolves the url against the base URL, so relative urls count as portal urls, and returns
     * true only when scheme, host and port all match the base. A null url, or one that cannot be
     * resolved, gives false.
     */
    private static boolean isPortalUrl(String url) {
        HttpUrl base = HttpUrl.get(HttpService.getBaseUrl());
        HttpUrl target = url == null ? null : base.resolve(url);
        return target != null && target.scheme().equals(base.scheme()) && target.host().equals(base.host()) && target.port() == base.port();
    }

    /**
     * Canonicalises the directory and the joined path, which resolves .. segments and symlinks,
     * and accepts the name only when the result lies strictly inside the directory. For example,
     * with dir /d, a.pdf gives /d/a.pdf and passes, while ../x gives /x and throws; "." gives /d
     * itself and fails the separator check. A null name is returned as null.
     */
    private static String checkFileName(String dir, String name) throws IOException {
        if (name == null) {
            return null;
        }
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    /**
     * Posts the reply to the UI thread, since download results arrive on worker threads.
     */
    public void callJsHandler(BaseResultEntity resultEntity, CallBackFunction function) {
        ThreadPoolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                function.onCallBack(new Gson().toJson(resultEntity));
            }
        });
    }
}
