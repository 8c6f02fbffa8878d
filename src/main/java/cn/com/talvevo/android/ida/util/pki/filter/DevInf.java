package cn.com.talvevo.android.ida.util.pki.filter;

/**
 * One source of the device ID; empty when it has none.
 */
public interface DevInf {
    String getDevID();
}
