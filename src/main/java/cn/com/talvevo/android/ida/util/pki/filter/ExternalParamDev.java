package cn.com.talvevo.android.ida.util.pki.filter;

/**
 * The ID set from outside through ExternalParamDevFilter.setDevID.
 */
public class ExternalParamDev implements DevInf {

    @Override
    public String getDevID() {
        return new ExternalParamDevFilter().getDevID();
    }
}
