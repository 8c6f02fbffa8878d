/*
 * Runs a key-type-specific authorisation routine that is chosen by name at run time. auth first
 * calls setupEnv, which creates the app's Android/data directory on every storage volume holding
 * an IO.SYS file and returns the package name. auth then reflectively finds a static method on
 * JSetPackageNameLib with a (byte[], byte[], int) signature and passes it the package name bytes,
 * the serial bytes and the index. The method's result is read back as an int.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 认证不同key类型的sdk
 */
public class KeyPermissionInvoke {

    /**
     * 各个类型key认证函数入口
     * @param context
     * @param serialNumber key硬件唯一SN
     * @param methodName JSetPackageNameLib中对应的type类型函数名
     * @param index Key类型对应typekey, 里面是顺序
     */
    public static int auth(Context context, String serialNumber, String methodName, int index) throws Exception{
        //调用JSetPackageNameLib关键函数
         String  packageName = setupEnv(context);

        // Class.forName and getMethod throw if the class is absent or no public method has exactly
        // this name and signature; invoke wraps anything thrown inside the target in
        // InvocationTargetException.
        Class<?> loadClass =  Class.forName("cn.com.talvevo.android.ida.util.pki.cipher.lib.JSetPackageNameLib");
        Method method = loadClass.
                getMethod(methodName,new Class[]{byte[].class,byte[].class,int.class});
        // A null receiver works only because the target must be static; getBytes uses the platform
        // default charset, which is UTF-8 on Android.
        Object invoke = method.invoke(null, new Object[]{packageName.getBytes(),serialNumber.getBytes(),index});
        // The result is parsed from its string form, so a boxed int such as 0 becomes 0; a null
        // return throws NullPointerException, and non-numeric text throws NumberFormatException.
        return Integer.valueOf(invoke.toString());
    };

    /**
     * 动态获取各存储卷路径，在含有IO.SYS的卷上创建应用的Android/data目录。
     * @return 应用包名
     */
    public static String setupEnv(Context context) throws Exception {
        String  packageName = context.getPackageName();
        String path = "";
        // Only on API level 19 and above; on older releases no directories are touched and just
        // the package name comes back.
        if (Build.VERSION.SDK_INT > 18){
            // getExternalFilesDir creates the app's external files directory on primary storage
            // when it is missing; this call is made for that side effect.
            context.getExternalFilesDir(null);
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                Class sm_class = sm.getClass();
                // getVolumePaths is not public StorageManager API, so it is reached by reflection;
                // if it is missing, the exception is logged and rethrown, and auth fails with it.
                Method method_getVolumePaths = sm_class.getMethod("getVolumePaths");
                String[] paths = (String[])method_getVolumePaths.invoke(sm);
                // Every volume with IO.SYS at its root gets the directory, not just the first
                // match.
                for (int i = 0; i < paths.length; i++) {
                    File file =
                            new File(paths[i]+ "/IO.SYS");
                    if(file.exists()){
                        path = paths[i];
                        File pathFile = new File(path+"/Android/data/"+packageName+"/");
                        if (!pathFile.exists()){
                            pathFile.mkdirs();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(KeyPermissionInvoke.class.getSimpleName(), e.toString());

                throw  e;
            }
        }
        return packageName;
    }

}
