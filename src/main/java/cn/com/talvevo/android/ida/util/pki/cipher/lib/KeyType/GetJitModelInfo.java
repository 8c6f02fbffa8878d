/*
 * Gathers the four strings the safe module needs to start, in a fixed order: module path, package
 * name, app file path, device ID. It first creates the default directories and resolves the device
 * ID through DevUtil's filter chain. If PKIConstant has no module path yet, it fills one in. It
 * then picks or creates the app file directory and copies SafeModelConfig.ini into it. Callers
 * read the returned list by position, so the add order at the end must not change.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType;

import android.content.Context;
import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.ini.InIReader;
import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.util.CopyFileFromAssets;
import cn.com.talvevo.android.ida.util.pki.util.DevUtil;
import cn.com.talvevo.android.ida.util.pki.util.DeviceUtil;
import cn.com.talvevo.android.ida.util.pki.util.ExternalFilesDirUtil;
import cn.com.talvevo.mctk.log.config.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收集安全模块初始化所需的信息：模块路径、包名、应用文件路径、机器码
 */
public class GetJitModelInfo{

    public static List<String> get(Context context) {
        //初始化（创建默认目录）
        String packageName = context.getPackageName();
        List<String> list = new ArrayList<>();
        ExternalFilesDirUtil.createJitDefaultDir(context);
        //获取机器码
        String imeiNum = DevUtil.getDevIDFilter(context);
        // A path already held in PKIConstant wins; the lookup below runs only when it is empty,
        // and its result is stored so later calls reuse it.
        String modelPath = PKIConstant.getJitModelPath();

        //从ini查看是否使用so文件进行运算
        InIReader ini = new InIReader(PKIConstant.getAndroidContext().getResources(), "SafeModelConfig.ini");
        String jni = ini.get("CO", "jni");
        // Only text that parseBoolean reads as true, ignoring case, enables JNI; a missing key, an
        // empty value or text like "yes" means false.
        boolean isJNI = TextUtils.isEmpty(jni) ? false : Boolean.parseBoolean(jni);
        MLog.i("JitModuleinit", "isJNI:" + isJNI);
        if (TextUtils.isEmpty(modelPath)) {
            System.out.println(".....JitModelPath is empty use new path");
            String jitModelName = new InIReader(context.getResources()).get("JITMODEL", "SoFile");
            //使用JNI时取so文件名，否则把模块文件从assets拷贝出来并返回其路径
            modelPath = isJNI ? "libJITSafeModel.so" : DeviceUtil.copyFileFromAssets(context, jitModelName);
            PKIConstant.setJitModelPath(modelPath);
        }

        //ini配置文件操作，该路径为用户自定义决定的路径
        String appFilePath = "";
        // A directory set by the caller takes precedence and is created with its parents if
        // missing; otherwise getFilePath chooses between external and internal app storage.
        if (!TextUtils.isEmpty(PKIConstant.getJitModelAppPath())) {
            appFilePath = PKIConstant.getJitModelAppPath();
            File file = new File(appFilePath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                MLog.e("mctk", "jitmodel create success: " + mkdirs);
                MLog.i("mctk", file.getAbsolutePath() + ",create success");
            }
        } else {
            appFilePath = DeviceUtil.getFilePath(context);
        }

        //把assets中的SafeModelConfig.ini拷贝到appFilePath/SafeModelConfig.ini
        String iniPath = CopyFileFromAssets.copy(context, "SafeModelConfig.ini", appFilePath, "SafeModelConfig.ini");

        // The ini copy is skipped when appFilePath already holds SafeModelConfig.ini, so an edited
        // copy survives; iniPath is only logged, not returned.
        MLog.i("JitModuleinit", "iniPath:" + iniPath);
        MLog.i("JitModuleinit", "modelPath:" + modelPath);
        MLog.i("JitModuleinit", "packageName:" + packageName);
        MLog.i("JitModuleinit", "appFilePath:" + appFilePath);
        MLog.i("JitModuleinit", "imeiNum:" + imeiNum);

        // Index 0 is the model path, 1 the package name, 2 the app file path and 3 the device ID.
        list.add(modelPath);
        list.add(packageName);
        list.add(appFilePath);
        list.add(imeiNum);
        return list;
    }
}
