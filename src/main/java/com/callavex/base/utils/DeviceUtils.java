/*
 * Reads the hardware addresses of the network interfaces, preferring the one named wlan0.
 */
package com.callavex.base.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The hardware address of wlan0, else of the first interface that has one, as "aa:bb:..";
     * "" if there is none.
     */
    public static String getMacAddress() {
        try {
            String found = "";
            // Walks every interface, remembering the first address found but returning at once
            // when wlan0 has one.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // %02x prints each byte as two lower-case hex digits and a negative byte as
                    // its unsigned value, so -1 becomes ff; colons go only between bytes.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (found.isEmpty()) {
                    found = sb.toString();
                }
            }
            return found;
        } catch (SocketException e) {
            return "";
        }
    }
}
