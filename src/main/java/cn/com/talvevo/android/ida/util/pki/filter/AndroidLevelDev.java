package cn.com.talvevo.android.ida.util.pki.filter;

import android.content.Context;
import android.provider.Settings;

import cn.com.talvevo.mctk.log.config.MLog;

/**
 * The system's ANDROID_ID.
 */
public class AndroidLevelDev implements DevInf {

    private Context context;

    public AndroidLevelDev(Context context) {
        this.context = context;
    }

    @Override
    public String getDevID() {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            MLog.e("DEVLOG", "ANDROID_ID", e);
            return "";
        }
    }
}
