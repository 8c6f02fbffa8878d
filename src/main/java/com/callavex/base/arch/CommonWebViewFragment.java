/*
 * Hosts a web page in a JS-bridge WebView inside a fragment, taking the URL, top bar, back button
 * and progress display from the fragment's arguments. initVariables reads those arguments.
 * initViews then inflates the layout, sets up the top bar and configures the WebView: chrome
 * client, payment-intercepting web client, registered bridge handlers and settings. It starts
 * loading the URL and finally wires up the refresh button. File inputs from the page are answered
 * in three steps: the WebView's file callback is stored, a picker or document chooser is launched,
 * and onActivityResult delivers the chosen Uri or an empty result. Load failures swap the content
 * for an error view, from which the page can be reloaded after the cache is cleared, and
 * subclasses supply initWindowInfo, which runs after each finished page load.
 */
package com.callavex.base.arch;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.BridgeWebView;
import com.fenvero.jsbridge.DefaultHandler;
import com.callavex.base.arch.utils.UriUtils;
import com.callavex.base.utils.ImageUtils;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.TimeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

//通用的WebView
public abstract class CommonWebViewFragment<T extends BaseViewModel> extends VmBaseFragment<T> {

    /**
     * Argument keys read in initVariables; callers put the URL and the display flags under these
     * keys.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHOW_TOP_BAR = "show_top_bar";
    public static final String EXTRA_SHOW_PROGRESS_BAR = "show_progress_bar";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_BACK = "show_back";
    private static final String TAG = "lyy";
    /**
     * Request codes that onActivityResult uses to tell the media picker, an ID card scan result
     * and the document chooser apart.
     */
    private static final int REQUEST_CODE_IMAGE_CHOOSER = 100;
    private static final int REQUEST_CODE_IDCARD_SCAN = 101;
    private static final int REQUEST_CODE_DOC_CHOOSER = 102;

    protected Button mRefreshBtn;
    protected BridgeWebView mWebView;
    protected ProgressBar mProgressBar;
    protected FrameLayout mNetworkErrorFl;
    protected QMUITopBarLayout mTopBar;
    protected LinearLayout mContentLl;
    /**
     * Loading dialog shown while a page is below 100% progress; created in initViews, dismissed at
     * 100% or in onDestroy.
     */
    QMUITipDialog mLoadingTipDialog;
    /**
     * Handlers collected by registerHandler and copied into the WebView only once, in initWebView.
     */
    private Map<String, BridgeHandler> mBridgeHandlerMap = new HashMap<>();
    private String mUrl;
    private boolean mShowTopBar;
    private boolean mShowProgressBar;
    private String mTitle;
    private boolean mShowBack;
    /**
     * Pending file-input callbacks: the single-Uri form comes from the openFileChooser overloads,
     * the array form from onShowFileChooser. Each is nulled once answered, so the page can open
     * the chooser again.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Latest permission-request subscription from pickFile, disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    protected void initVariables() {
        // Missing arguments leave the URL null; show_progress_bar defaults to true, while the top
        // bar and back button default to false.
        if (getArguments() != null) {
            mUrl = getArguments().getString(EXTRA_URL);
            mShowTopBar = getArguments().getBoolean(EXTRA_SHOW_TOP_BAR);
            mShowProgressBar = getArguments().getBoolean(EXTRA_SHOW_PROGRESS_BAR, true);
            mTitle = getArguments().getString(EXTRA_TITLE);
            mShowBack = getArguments().getBoolean(EXTRA_SHOW_BACK);
        }

        // Without a URL there is nothing to load, so the hosting activity is closed.
        if (TextUtils.isEmpty(mUrl)) {
            LogUtils.e(TAG, "initVariables: url is null !!!");
            closeActivity();
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Inflation is guarded because the layout holds the WebView; on failure a message dialog
        // is shown and null is returned, so none of the setup below runs.
        try {
            rootView = inflater.inflate(R.layout.fragment_common_web_view, container,
                    false);
        } catch (Exception e) {
            new QMUIDialog.MessageDialogBuilder(getContext()).setTitle("提示")
                    .setMessage("请确认您的手机上安装有浏览器")
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            e.printStackTrace();
            return null;
        }

        ButterKnife.bind(this, rootView);

        mContentLl = rootView.findViewById(R.id.ll_content);
        mTopBar = rootView.findViewById(R.id.top_bar);
        mProgressBar = rootView.findViewById(R.id.pb);
        mWebView = rootView.findViewById(R.id.web_view);
        mNetworkErrorFl = rootView.findViewById(R.id.fl_network_error);
        mRefreshBtn = rootView.findViewById(R.id.btn_refresh);

        mLoadingTipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();

        // The order matters because initWebView starts the first load, so the top bar is prepared
        // before it and every client, handler and setting is in place before the request.
        initTopBar();

        initWebView();

        initNetworkView();
        return rootView;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        // Pause and resume are forwarded to the WebView so it pauses and resumes with the
        // fragment; the null check covers a failed inflation.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    /**
     * Called from the web client each time a page finishes loading.
     */
    protected abstract void initWindowInfo();

    private void initNetworkView() {
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache is cleared first so the retry fetches fresh content, and the content
                // view is restored and the error view hidden before reloading.
                clearCache();
                mContentLl.setVisibility(View.VISIBLE);
                mNetworkErrorFl.setVisibility(View.GONE);
                Log.d(TAG, "mRefreshBtn Click");
                // The blank page is loaded first so the reload of mUrl starts from an empty page.
                mWebView.loadUrl("about:blank");
                mWebView.loadUrl(mUrl);
            }
        });
    }

    /**
     * Deletes recursively: a plain file is removed directly, while a directory has each child
     * deleted through this method first and is then removed itself, since only an empty directory
     * can be deleted. A path that does not exist is only logged.
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    @SuppressWarnings("deprecation")
    private void clearCache() {
        LogUtils.d(TAG, "clearCache");
        try {
            // Removes the WebView database files by name; a failure here is printed and does not
            // stop the directory cleanup below.
            mWebView.getContext().deleteDatabase("webview.db");
            mWebView.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole application cache directory is removed, which is also the path given to
        // setAppCachePath in initWebView.
        File webviewCacheDir = new File(mWebView.getContext().getApplicationContext().getCacheDir()
                .getAbsolutePath());

        Log.d(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
    }

    private void initWebView() {
        mWebView.setDefaultHandler(new DefaultHandler());
        // And set the client
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType) {
                LogUtils.d(TAG, "openFileChooser: 3.0");
                mUploadMessage = valueCallback;
                pickFile(new String[]{acceptType});
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                        String capture) {
                LogUtils.d(TAG, "openFileChooser: 4.1");
                mUploadMessage = valueCallback;
                pickFile(new String[]{acceptType});
            }

            //For Android 5.+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.d(TAG, "openFileChooser: 5.0");
                // Returning true tells the WebView that the callback will be answered later, from
                // onActivityResult or cancelFileChooser.
                mUploadMessageAboveL = filePathCallback;

                pickFile(fileChooserParams.getAcceptTypes());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                //将WebView中JavaScript监控后的异常上报给到后台
                super.onProgressChanged(view, progress);
                // This runs on every progress update, so the monitor is set again for each page
                // load.
                CrashReport.setJavascriptMonitor(view, true);
                // Progress can arrive when the views were never created, as after a failed
                // inflation, so nothing is updated without both of them.
                if (mProgressBar == null || mLoadingTipDialog == null) {
                    return;
                }
                // With progress display on, 100 hides the bar and dismisses the loading dialog,
                // and any other value shows both and sets the bar. For example, 40 shows the
                // dialog and sets the bar to 40, and a later 100 hides them again. With progress
                // display off, the bar is just kept hidden.
                if (mShowProgressBar) {
                    if (progress == 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // The dialog is only shown or dismissed while the activity is not
                        // finishing.
                        if (getActivity() != null) {
                            if (!getActivity().isFinishing()) {
                                if (mLoadingTipDialog.isShowing()) {
                                    mLoadingTipDialog.dismiss();
                                }
                            }
                        }
                    } else {
                        if (mProgressBar.getVisibility() == View.INVISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null) {
                            if (!getActivity().isFinishing()) {
                                if (!mLoadingTipDialog.isShowing()) {
                                    mLoadingTipDialog.show();
                                }
                            }
                        }
                        mProgressBar.setProgress(progress);
                    }
                } else {
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            /**
             * 用自己的对话框显示网页alert，并拦截对话框的按键
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert is shown as a native dialog, but result.confirm() is called right
                // away, so the page's script resumes without waiting for the user. The key
                // listener returns true for every key, so the back key does not close the dialog;
                // only the button does.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                alertDialog.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", null);
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        LogUtils.v("onJsAlert", "keyCode==" + keyCode + "event=" + keyEvent);
                        return true;
                    }
                });
                alertDialog.create().show();
                result.confirm();
                return true;
            }

            /**
             * 6.0系统及以上通过捕获网页请求响应onHttpError回调，
             * 5.0系统及以下通过webview中的标题，进行拦截，从而实现主动显示自己页面的目的隐藏自带错误提示
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only below API 23; from 23 on, onReceivedHttpError and onReceivedError in the
                // web client handle errors instead. For example, a title "404 Not Found" contains
                // "404" and switches to the error view.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    LogUtils.d(TAG, "onReceivedTitle,title-->" + title);
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        showErrorPage();
                    }
                }
            }
        });
        // AlipayWebViewClient also keeps the bridge client's behaviour through its superclass.
        mWebView.setWebViewClient(new AlipayWebViewClient(mWebView));
        // Copies every handler registered so far into the bridge, so registerHandler calls made
        // after this point do not reach the WebView.
        for (Map.Entry<String, BridgeHandler> entry : mBridgeHandlerMap.entrySet()) {
            mWebView.registerHandler(entry.getKey(), entry.getValue());
            LogUtils.d(TAG, "initWebView: " + entry.getKey());
        }

        // The settings enable JavaScript, file access, DOM storage, databases and an 8 MB
        // (1024*1024*8 bytes) app cache under the app cache directory. LOAD_DEFAULT uses cached
        // content when it is still valid.
        WebSettings settings = mWebView.getSettings();
        // 设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = mWebView.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The first load of the page; it comes last so all the clients, handlers and settings
        // above are already applied.
        mWebView.loadUrl(mUrl);
    }

    /**
     * Swaps the content container for the error view, whose refresh button reloads mUrl.
     */
    private void showErrorPage() {
        mContentLl.setVisibility(View.GONE);
        mNetworkErrorFl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInitFinish() {
        super.onInitFinish();
        // Shows a notice on API 21 and 22 (Android 5.0 and 5.1) each time initialisation finishes;
        // loading carries on behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("对不起，此APP暂时未适配安卓5.0和5.1机型，请在其他手机上进行办理！")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    /**
     * Must be called before initViews, because initWebView copies this map into the WebView only
     * once; a repeated name replaces the earlier handler.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        mBridgeHandlerMap.put(handlerName, handler);
    }

    public void pickFile(String[] acceptTypes) {
        // An empty or null list is logged and returns without answering the stored callback.
        if (acceptTypes == null || acceptTypes.length <= 0) {
            LogUtils.e(TAG, "pickFile: ", new Throwable("CommonWebViewFragment acceptTypes is null!!!"));
            return;
        }
        Set<MimeType> mimeTypes = MimeType.ofAll();
        //为了简单支持
        String acceptType = acceptTypes[0];

        LogUtils.d(TAG, "pickFile: " + acceptType);
        if (acceptType.equals("image/*")) {
            mimeTypes = MimeType.ofImage();
        } else if (acceptType.equals("video/*")) {
            mimeTypes = MimeType.ofVideo();
        } else if (acceptType.contains(".doc")) {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("application/*");
            target.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(target, "文件选择"),
                    REQUEST_CODE_DOC_CHOOSER);
            return;
        }
        final Set<MimeType> mimeTypesFinal = mimeTypes;
        // The request emits one boolean, true only when both storage and camera are granted. The
        // picker then allows up to 30 items plus taking a photo, saved through the given
        // FileProvider authority. The subscription is kept so onDestroy can dispose it.
        disposable = new RxPermissions(getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Matisse.from(CommonWebViewFragment.this)
                                    .choose(mimeTypesFinal)
                                    .countable(true)
                                    .maxSelectable(30)
                                    .capture(true)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.fenvero.runonce.fileprovider")
                                    )
                                    .imageEngine(new Glide4Engine())
                                    .forResult(REQUEST_CODE_IMAGE_CHOOSER);
                        } else {
                            // On denial the pending callback is answered empty first, so the page
                            // can open a chooser again, and then the user is told which
                            // permissions to grant.
                            cancelFileChooser();
                            new android.app.AlertDialog.Builder(getContext())
                                    .setTitle("提示")
                                    .setMessage("无法获取相关权限，请前往手机设置->应用程序，授权此应用的相机、相册、存储权限后继续办理！")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out, answers the pending
        // callback empty through cancelFileChooser.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE_CHOOSER) {
                // Picker results are only used while a callback is waiting, and only the first
                // selected Uri is delivered even if several were chosen.
                if (mUploadMessage != null || mUploadMessageAboveL != null) {
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList == null || uriList.isEmpty()) {
                        LogUtils.e(TAG, "onActivityResult: ", new Throwable("Matisse onActivityResult null !!!"));
                        cancelFileChooser();
                        return;
                    }
                    onActivityResultUri(uriList.get(0));
                }
            } else if (requestCode == REQUEST_CODE_IDCARD_SCAN) {
                // The scan result carries image bytes under "idcardImg" and the side under "side";
                // the bitmap is saved as a JPEG under ArchLibConfig.IMAGE_DIR_PATH and its file
                // Uri is delivered.
                byte[] bytes = data.getByteArrayExtra("idcardImg");
                Bitmap bitmap;
                bitmap = ImageUtils.bytes2Bitmap(bytes);
                //side为0表示正面，其他为反面
                boolean isFront = false;
                if (data.getIntExtra("side", 0) == 0) {
                    isFront = true;
                }

                // The name joins the side and a yyyyMMddHHmmss timestamp, e.g. "idcard_front_"
                // plus 14 digits plus ".jpg", so scans made in different seconds get different
                // files.
                String imagePath;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                imagePath = ArchLibConfig.IMAGE_DIR_PATH + "idcard_" + (isFront ? "front" : "back")
                        + "_" + TimeUtils.getNowString(sdf) + ".jpg";
                ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG);

                onActivityResultUri(Uri.fromFile(new File(imagePath)));
            } else if (requestCode == REQUEST_CODE_DOC_CHOOSER) {
                // UriUtils turns the content Uri into a filesystem path, which is delivered as a
                // file Uri.
                Uri uri = data.getData();
                String path = UriUtils.getPath(getContext(), uri);
                onActivityResultUri(Uri.fromFile(new File(path)));
            }
        } else {
            LogUtils.e(TAG, "onActivityResult: code:" + resultCode);
            cancelFileChooser();
        }
    }

    // 取消时回传空结果并置空回调，以便下次还能打开文件选择
    private void cancelFileChooser() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessageAboveL != null) {
            mUploadMessageAboveL.onReceiveValue(new Uri[]{});
            mUploadMessageAboveL = null;
        }
    }

    /**
     * Answers whichever callback is pending, preferring the single-Uri one; each is nulled after
     * use so it is answered only once. Being protected, it can also be called from subclasses.
     */
    protected void onActivityResultUri(Uri uri) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mUploadMessageAboveL != null) {
            onActivityResultAboveL(uri);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Uri uri) {
        try {
            mUploadMessageAboveL.onReceiveValue(new Uri[]{uri});
            mUploadMessageAboveL = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initTopBar() {
        // Without the top bar flag, the bar is hidden and the back and title options are ignored.
        if (!mShowTopBar) {
            mTopBar.setVisibility(View.GONE);
            return;
        }
        if (mShowBack) {
            // The back button closes the hosting activity rather than stepping back in the WebView
            // history.
            mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeActivity();
                }
            });
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTopBar.setTitle(mTitle);
        }
    }

    /**
     * A web client that lets payment URLs be intercepted before normal bridge handling, and that
     * maps HTTP and network errors to the fragment's error view.
     */
    private class AlipayWebViewClient extends CustomWebViewClient {

        public AlipayWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideCommon(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The system only calls this overload on API 24 and up, so the else branch just defers
            // to the superclass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return shouldOverrideCommon(view, request.getUrl().toString());
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        /**
         * PayTask from the Alipay SDK checks the URL first. When it takes over, its result
         * callback loads the return URL on the UI thread, since WebView calls must be made there.
         * If neither it nor processWxPay handles the URL, the bridge client's default decides.
         * Returning true keeps the WebView from loading the URL itself.
         */
        private boolean shouldOverrideCommon(final WebView view, final String url) {
            boolean isAlipay = false;
            // Without an attached activity, the SDK check is skipped and the URL goes straight to
            // processWxPay.
            if (getActivity() != null) {
                isAlipay = new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        final String returnUrl = result.getReturnUrl();
                        if (!TextUtils.isEmpty(returnUrl)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(returnUrl);
                                }
                            });
                        }
                    }

                });
            }
            // 未被支付宝拦截时，再判断是否为微信支付
            if (!isAlipay) {
                if (!processWxPay(view, url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();
            LogUtils.d(TAG, "onReceivedHttpError,url-->" + request.getUrl());
            LogUtils.d(TAG, "onReceivedHttpError,statusCode-->" + statusCode);
            // 通过捕获网页请求响应状态码，显示自己的错误页面
            if (request.getUrl() != null && request.getUrl().toString().contains(CustomWebViewClient.RUN_ONCE_HOST)) {
                if (404 == statusCode || 500 == statusCode) {
                    showErrorPage();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The error code is read only on API 23 and up; connection failure, host lookup
            // failure and timeout show the error view, while other errors leave the page as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int errorCode = error.getErrorCode();
                if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP
                        || errorCode == ERROR_TIMEOUT) {
                    showErrorPage();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished load so the subclass can act on the page now shown.
            initWindowInfo();
        }
    }

    boolean processWxPay(WebView view, String url) {
        if (url != null && url.contains("wx.tenpay.com")) {
            //微信支付请求网络，需带上Referer头
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "http://www.portal.example");
            view.loadUrl(url, extraHeaders);

            return true;
        } else if (url != null && url.startsWith("weixin://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "processWxPay: no app for " + url, e);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean interceptBackPressed() {
        // Back first walks the WebView history; returning false leaves the back press to the
        // caller.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending permission request so its callback cannot reach a destroyed fragment.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (!getActivity().isFinishing()) {
            if (mLoadingTipDialog != null && mLoadingTipDialog.isShowing()) {
                mLoadingTipDialog.dismiss();
            }
        }
        if (mWebView != null) {
            // The WebView is detached from its parent before it is destroyed. Loading is then
            // stopped, history and child views cleared, and the client removed before destroy()
            // releases it.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.removeAllViewsInLayout();
            mWebView.removeAllViews();
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }
    }

    public String getWebViewUrl() {
        // Null when the WebView was never created, as after a failed inflation.
        return mWebView != null ? mWebView.getUrl() : null;
    }

    public void goBack() {
        // Unlike interceptBackPressed, this does not check canGoBack and expects the WebView to
        // exist.
        mWebView.goBack();
    }
}
