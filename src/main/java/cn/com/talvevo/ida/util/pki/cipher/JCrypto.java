/*
 * Keeps a process-wide registry of cryptographic Session objects for software, hardware, SDF,
 * Android card and cloud libraries. Each entry is keyed by the device type joined to a
 * configuration name. Callers build and register a session with initialize or initializeSDFLib,
 * fetch it with openSession using the same type and name, and drop it with finalize. openSession
 * fails with 8102 for a key that is not registered. A null configuration name means "PKITOOL" in
 * initialize, finalize and openSession, so the null and one-argument forms share one entry. All
 * access goes through the getInstance singleton, and both initializers synchronize on it, so two
 * threads cannot build the same entry at once.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.lib.JCaviumLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSDFLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftJNILib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.config.CloudSessionCfg;
import cn.com.talvevo.ida.util.pki.config.HardSessionCfg;

import java.lang.reflect.Method;
import java.security.Security;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 
 * Description：密码设备操作处理类 <br>
 * 
 */
public class JCrypto
{
    /**
     * These type names form the first half of every registry key.
     */
    public static final String JSOFT_LIB = "JSOFT_LIB";

    public static final String JSDF_LIB = "JSDF_LIB";

    public static final String JSJY05B_LIB = "JSJY05B_LIB";

    public static final String JCLOUD_LIB = "JCLOUD_LIB";

    public static final String JHARD_ANDROID = "JHARD_ANDROID";

    // 软算法ID

    public static final int CKC_ID_SOFTCRY = 0x1;

    public static final int CKC_ID_SJY05PC = 0x2;

    public static final int CKC_ID_SJY03Card = 0x3;

    public static final int CKC_ID_TIMECOS = 0x4;

    public static final int CKC_ID_30 = 0x5;

    public static final int CKC_ID_56 = 0x6;

    public static final int CKC_ID_MIKEY = 0x7;

    public static final int CKC_ID_EKEY = 0x8;

    /**
     * Created lazily by getInstance; the private constructor makes it the only instance. Its
     * htable maps the plain concatenation of type and name, e.g. "JSOFT_LIB" + "PKITOOL" =
     * "JSOFT_LIBPKITOOL", to the registered session.
     */
    private static JCrypto jCrypto = null;

    // 用于存放已经被初始化的session
    private ConcurrentHashMap<String, Session> htable = new ConcurrentHashMap<String, Session>();

    private JCrypto()
    {

    }

    /*
     * 获取单件实例
     * 
     * @return JCrypto 单件实例
     */
    public static synchronized JCrypto getInstance()
    {
        // Synchronized so that concurrent first calls still create a single instance.
        if (jCrypto == null)
        {
            jCrypto = new JCrypto();
        }
        return jCrypto;
    }

    /**
     * 获取JSoftLib实例,该方法仅用于软算法
     * @return JSoftLib
     * @throws PKIException
     */
    public static Session getSoftSession() throws PKIException {

        // Initializes the software library under "PKITOOL" if needed and returns that registered
        // session; repeated calls return the same object.
        return getInstance().initialize(JCrypto.JSOFT_LIB, null) == true ? getInstance().openSession(
            JCrypto.JSOFT_LIB) : null;

    }
    
    /*
     * 初始化密码机
     * 
     * @param libType 密码设备类型
     * 
     * @param param 配置名，或 HardSessionCfg / CloudSessionCfg 配置对象
     * 
     * @return boolean，true 成功,否则失败
     * 
     * @throws PKIException 初始化密码机失败
     */
    public synchronized boolean initialize(String libType, Object param) throws PKIException
    {
        String cfgName = null;
        try
        {
            // 参数为空或为字符串时，按配置名初始化
            if (((param == null) || (param instanceof String)))
            {
                if (param == null)
                {
                    cfgName = "PKITOOL";
                }
                else
                {
                    cfgName = (String) param;
                }
                String libTypeCfgName = libType + cfgName;
                // An existing entry makes initialize return true at once, so calling again with
                // other settings for the same key does not rebuild the session; finalize it first
                // to replace it.
                if (htable.containsKey(libTypeCfgName))
                {
                    return true;
                }

                if (libType.equals(JSOFT_LIB))
                {

                    // 判断Jdk的版本
                    String vendor = System.getProperty("java.vm.vendor");
                    String version = System.getProperty("java.vm.version");

                    // On a VM whose vendor string lacks the checked substring and whose version
                    // contains "1.4", BouncyCastle is inserted at provider position 2; otherwise
                    // it is appended. Either way an already installed "BC" provider is left as it
                    // is.
                    if (-1 == vendor.toUpperCase().indexOf("IBM")
                        && -1 != version.indexOf("1.4"))
                    {
                        if (Security.getProvider("BC") == null)
                        {
                            Security.insertProviderAt(new BouncyCastleProvider(), 2);
                        }
                    }
                    else
                    {
                        if (Security.getProvider("BC") == null)
                        {
                            Security.addProvider(new BouncyCastleProvider());
                        }
                    }

                    // 删除BC中 1.2.840.10045.2.1 的 KeyFactory 别名
                    Security.getProvider("BC").remove("Alg.Alias.KeyFactory.1.2.840.10045.2.1");
                    // The software path always loads the "PKITOOL" configuration whatever cfgName
                    // is; cfgName only shapes the registry key.
                    PKIToolConfig pkiConf = new PKIToolConfig();
                    pkiConf.LoadOpt("PKITOOL");

                    // 根据配置选择纯JAVA算法或JNI算法
                    if (pkiConf.getIsSoftUseJni())
                    {
                        JSoftJNILib jniLib = new JSoftJNILib();
                        jniLib.setCfgTag(pkiConf);
                        htable.put(libTypeCfgName, jniLib);
                    }
                    else
                    {
                        JSoftLib mylib = new JSoftLib();
                        mylib.setCfgTag(pkiConf);
                        htable.put(libTypeCfgName, mylib);
                    }

                }
                // 初始化硬算法
                else if (libType.equals(JSJY05B_LIB))
                {
                    JHARDLib myHardLib = null;
                    PKIToolConfig conf = new PKIToolConfig();
                    conf.LoadOpt(cfgName);
                    // With HardUse "SDF", the SDF library is registered under the JSJY05B_LIB key,
                    // which is why finalize checks for JSDFLib in that branch.
                    if ("SDF".equals(conf.getHardUse()))
                    {
                        // 使用的是SDF接口
                        JSDFLib sf = new JSDFLib(libTypeCfgName, conf.getSdfLibraryPath(),
                            conf.getSdfConfigFile());
                        sf.setCfgTag(conf);
                        htable.put(libTypeCfgName, sf);
                    }
                    else
                    {

                        // 判断是否使用JNI8
                        String jniType = new String(conf.getJniUse());
                        // Under "JNI8" the provider rule differs from the software path:
                        // BouncyCastle is appended on the vendor match or a version containing
                        // "1.5", and inserted at position 2 otherwise. Security ignores a provider
                        // that is already installed, so repeated calls add nothing. JCaviumLib is
                        // registered without a configuration.
                        if (jniType.equals("JNI8"))
                        {
                            String vendor = System.getProperty("java.vm.vendor");
                            String version = System.getProperty("java.vm.version");

                            if ((-1 != vendor.toUpperCase().indexOf("IBM"))
                                || (-1 != (version.indexOf("1.5"))))
                            {

                                Security.addProvider(new BouncyCastleProvider());

                            }
                            else
                            {
                                // 加载BC
                                Security.insertProviderAt(new BouncyCastleProvider(), 2);
                            }

                            htable.put(libTypeCfgName, new JCaviumLib());

                        }
                        else
                        {
                            myHardLib = new JHARDLib();
                            myHardLib.setCfgTag(conf);
                            // Initialize runs before put, so if it throws, no entry is left behind
                            // and the error surfaces as 8100.
                            myHardLib.Initialize(cfgName);
                            htable.put(libTypeCfgName, myHardLib);
                        }
                    }
                }
                else if (libType.equals(JHARD_ANDROID))
                {
                    String alibHandlePath = "cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib";
                    // The Android card class is loaded by name at run time, and its
                    // Initialize(String) is called through reflection. An object that is not a
                    // Session is not registered, yet true is still returned, so a later
                    // openSession reports 8102.
                    Class alibHandleClass = Class.forName(alibHandlePath);
                    Object alibHandle = alibHandleClass.newInstance();
                    if (alibHandle instanceof Session)
                    {
                        Method init = alibHandle.getClass().getMethod("Initialize", String.class);
                        init.invoke(alibHandle, cfgName);
                        htable.put(libTypeCfgName, (Session) alibHandle);
                    }
                }
                else if (libType.equals(JCLOUD_LIB))
                {

                    if (Security.getProvider("BC") == null)
                    {
                        Security.addProvider(new BouncyCastleProvider());
                    }

                    Class alibHandleClass;
                    // The string param selects the class: e.g. X loads
                    // cn.com.talvevo.ida.util.pki.cipher.lib.JSoftCloudXLib, while a null or empty
                    // param uses JSoftCloudLib. The same value also names the configuration loaded
                    // below.
                    if ((param instanceof String) && param != null
                        && !param.equals(""))
                    {
                        alibHandleClass = Class.forName("cn.com.talvevo.ida.util.pki.cipher.lib."
                            + "JSoftCloud" + param + "Lib");
                    }
                    else
                    {
                        alibHandleClass = Class
                            .forName("cn.com.talvevo.ida.util.pki.cipher.lib.JSoftCloudLib");
                    }
                    Object alibHandle = alibHandleClass.newInstance();
                    // As on the Android path, an instance that is not a Session is skipped without
                    // an error.
                    if (alibHandle instanceof Session)
                    {
                        PKIToolConfig conf = new PKIToolConfig();
                        conf.LoadOpt(cfgName);
                        ((Session) alibHandle).setCfgTag(conf);
                        htable.put(libTypeCfgName, (Session) alibHandle);
                    }
                }
                else
                {
                    // This exception is thrown inside the try, so the catch below wraps it in a
                    // second 8100 exception with this one as its cause; the other unsupported-type
                    // throws behave the same.
                    throw new PKIException("8100", libType + " unsupport initialize with String!");
                }
            }
            else if (param instanceof HardSessionCfg)
            {
                // 硬算法初始化
                HardSessionCfg conf = (HardSessionCfg) param;
                // A HardSessionCfg supplies both the registry name and the settings, which LoadOpt
                // reads from the object instead of a named configuration.
                cfgName = conf.getCfgName();
                String libTypeCfgName = libType + cfgName;
                if (htable.containsKey(libTypeCfgName))
                {
                    return true;
                }
                PKIToolConfig pkiConf = new PKIToolConfig();
                pkiConf.LoadOpt(conf);
                // Here an SDF library registers under the JSDF_LIB key, while the String path
                // registers SDF under JSJY05B_LIB.
                if (libType.equals(JSJY05B_LIB))
                {
                    JHARDLib myHardLib = new JHARDLib();
                    myHardLib.setCfgTag(pkiConf);
                    myHardLib.Initialize(cfgName);
                    htable.put(libTypeCfgName, myHardLib);
                }
                else if (libType.equals(JSDF_LIB))
                {
                    JSDFLib sf = new JSDFLib(libTypeCfgName, conf.getSdfLibraryPath(), conf
                        .getSdfConfigFile());
                    sf.setCfgTag(pkiConf);
                    htable.put(libTypeCfgName, sf);
                }
                else
                {
                    throw new PKIException("8100", libType
                        + " unsupport initialize with HardSessionCfg!");
                }
            }
            else if (param instanceof CloudSessionCfg)
            {
                CloudSessionCfg cloudSessionCfg = (CloudSessionCfg) param;
                cfgName = cloudSessionCfg.getCfgName();
                String libTypeCfgName = libType + cfgName;
                if (htable.containsKey(libTypeCfgName))
                {
                    return true;
                }
                if (libType.equals(JCLOUD_LIB))
                {
                    if (Security.getProvider("BC") == null)
                    {
                        Security.addProvider(new BouncyCastleProvider());
                    }
                    // The class name comes from the configured type's getName; the named
                    // configuration is loaded, and then the object's pool settings are set on it.
                    Class alibHandleClass = Class
                        .forName("cn.com.talvevo.ida.util.pki.cipher.lib."
                            + "JSoftCloud" + cloudSessionCfg.getType().getName()
                            + "Lib");

                    Object alibHandle = alibHandleClass.newInstance();
                    if (alibHandle instanceof Session)
                    {
                        PKIToolConfig conf = new PKIToolConfig();
                        conf.LoadOpt(cloudSessionCfg.getCfgName());
                        conf.setPoolConfig(cloudSessionCfg.getCfg());
                        ((Session) alibHandle).setCfgTag(conf);
                        htable.put(libTypeCfgName, (Session) alibHandle);
                    }
                }
                else
                {
                    throw new PKIException("8100", libType
                        + " unsupport initialize with CloudSessionCfg!");
                }
            }
            else
            {
                throw new PKIException("8100", "unsupport param type!");
            }

            return true;
        }
        catch (Exception e)
        {
            // Every failure, including ClassNotFoundException from reflective loading, becomes
            // 8100 with the device type in the message and the original as cause.
            throw new PKIException("8100", "Initialized encryption device failed " + libType, e);
        }
    }

    /*
     * 初始化SDF密码机
     * 
     * @param libType 密码设备类型（未使用，固定按 JSDF_LIB 登记）
     * 
     * @param cfg 密码机配置
     * 
     * @return boolean，true 成功,否则失败
     * 
     * @throws PKIException 初始化密码机失败
     */
    public synchronized boolean initializeSDFLib(String libType, HardSessionCfg cfg)
        throws PKIException
    {
        // libType is not read: the key always starts with JSDF_LIB, so the session is fetched with
        // openSession(JSDF_LIB, cfg.getCfgName()). Unlike initialize, errors here are not wrapped.
        String libTypeCfgName = JSDF_LIB + cfg.getCfgName();
        if (htable.containsKey(libTypeCfgName))
        {
            return true;
        }
        PKIToolConfig pkiConf = new PKIToolConfig();
        pkiConf.LoadOpt(cfg);
        JSDFLib sf = new JSDFLib(libTypeCfgName, cfg.getSdfLibraryPath(), cfg
            .getSdfConfigFile());
        sf.setCfgTag(pkiConf);
        htable.put(libTypeCfgName, sf);
        return true;
    }

    /*
     * 释放密码机
     * 
     * @param libType 密码设备类型
     * 
     * @param param 密码机的名字
     * 
     * @return boolean，true 成功,否则失败
     * 
     * @throws PKIException
     */
    public boolean finalize(String libType, Object param) throws PKIException
    {
        try
        {
            // The name becomes text through toString, so a String yields the same key that
            // initialize built.
            Object cfgName = param;
            if (param == null)
            {
                cfgName = "PKITOOL";
            }

            String libTypeCfgName = libType + cfgName.toString();
            // The entry is removed before any release, so it leaves the registry even if releasing
            // throws, and a later initialize builds a fresh session. An unregistered key gives
            // null here, and the method still returns true.
            Session mylib = htable.remove(libTypeCfgName);
            if (libType.equals(JSOFT_LIB))
            {
                // 软算法无需额外释放
            }
            else if (libType.equals(JSJY05B_LIB))
            {
                // With HardUse SDF, initialize registered the SDF library under this type.
                if (mylib instanceof JSDFLib)
                {
                    ((JSDFLib) mylib).finalize();
                    return true;
                }
                JHARDLib myHardLib = (JHARDLib) mylib;
                if (myHardLib == null)
                {
                    return true;
                }
                myHardLib.Finalize();
            }
            else if (libType.equals(JHARD_ANDROID))
            {
                if (mylib == null)
                {
                    return true;
                }
                Class alibHandleClass = Class
                .forName("cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib");
                Method finalizeMethod = alibHandleClass.getMethod("Finalize");
                // An Android entry is released by calling Finalize() through reflection on the
                // class loaded by name.
                finalizeMethod.invoke(mylib);
            }
            else if (libType.equals(JSDF_LIB))
            {
                if (mylib == null)
                {
                    return true;
                }
                ((JSDFLib) mylib).finalize();
            }
            // Types with no branch above, such as JCLOUD_LIB, are only removed from the registry.
            return true;
        }
        catch (Exception e)
        {
            // Release failures are wrapped with code 8101 and the device type.
            throw new PKIException("8101", "Uninstalling encryption device failed " + libType, e);
        }
    }

    /**
     * 打开一个session
     * 
     * @param libType 密码设备类型
     * 
     * @return Session 加密设备的session
     * 
     * @throws PKIException
     */
    public Session openSession(String libType) throws PKIException
    {
        return openSession(libType, null);
    }

    /**
     * 打开一个session
     * 
     * @param libType 密码设备类型
     * 
     * @param cfgName 密码机的名字
     * 
     * @return Session 加密设备的session
     * 
     * @throws PKIException
     */
    public Session openSession(String libType, String cfgName)
        throws PKIException
    {
        Session session = null;
        if (cfgName == null)
        {
            // The default matches initialize, so openSession(type) finds what initialize(type,
            // null) registered.
            cfgName = "PKITOOL";
        }

        String libTypeCfgName = libType + cfgName;
        session = htable.get(libTypeCfgName);
        if (session == null)
        {
            // Raised both for keys that were never initialized and for keys already removed by
            // finalize.
            throw new PKIException("8102", "Encrypted session was not initialized " + libType);
        }

        return session;
    }

    // 测试方法
    public static void main(String[] args) throws Exception
    {
        // Initializes the hardware library with the "PKITOOL" configuration and prints a message;
        // any failure propagates as PKIException.
        JCrypto.getInstance().initialize(JCrypto.JSJY05B_LIB, null);
        System.out.println("success...");
    }
}
