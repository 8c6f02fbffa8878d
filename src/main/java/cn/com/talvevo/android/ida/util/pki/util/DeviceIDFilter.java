package cn.com.talvevo.android.ida.util.pki.util;

/**
 * One source of the device ID. Returns its own ID, or what the rest of the chain gives.
 */
public interface DeviceIDFilter {
    String doFilter(DevFilterChain filterChain);
}
