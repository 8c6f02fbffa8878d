/*
 * Finds a local IP address of the device by walking the network interfaces.
 */
package com.callavex.base.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络信息
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * The first address of an interface that is up, not the loopback one; "" if there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, or are loopback, are skipped whole.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // useIPv4 true keeps only IPv4 addresses; false keeps only the non-IPv4 ones,
                    // that is IPv6.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    int scope = host.indexOf('%');
                    // The first match wins, and an IPv6 scope suffix is cut off, so fe80::1%wlan0
                    // becomes fe80::1.
                    return scope < 0 ? host : host.substring(0, scope);
                }
            }
        } catch (SocketException e) {
            // A listing failure is logged and falls through to the empty result.
            LogUtils.e("NetworkUtils", "getIPAddress", e);
        }
        return "";
    }
}
