package cn.com.talvevo.android.ida.util.pki.util;

/**
 * Chain of device ID filters: execute() hands over to the next filter.
 */
public interface DevFilterChain {
    String execute();
}
