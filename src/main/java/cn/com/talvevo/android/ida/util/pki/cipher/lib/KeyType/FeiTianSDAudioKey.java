/*
 * Supplies the init step of the key type interface by starting MonitorService through the shared
 * Android context from PKIConstant. Any Throwable, such as a missing service class or a null
 * context, is logged and swallowed, so init returns 0 in every case.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType;

import android.content.Intent;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.mctk.log.config.MLog;

import com.ftsafe.monitor.MonitorService;

/**
 * 初始化时启动飞天监听服务
 */
public class FeiTianSDAudioKey implements KeyTypeInterface{

    @Override
    public int init() {
        //启动监听服务
        try{
            MLog.e("FeiTianSDAudioKey", "startService");
            PKIConstant.getAndroidContext().
                    startService(new Intent(PKIConstant.getAndroidContext(), MonitorService.class));
        }catch (Throwable e){
            MLog.e("FeiTianSDAudioKey","init",e);
        }

        return 0;
    }
}
