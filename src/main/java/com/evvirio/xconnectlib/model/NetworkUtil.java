/*
 * Finds this device's own address for one IP family by walking its network interfaces.
 */
package com.evvirio.xconnectlib.model;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * @return this device's first non-loopback address of the asked family, or "" when it has none
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // The first match in interface order wins. The family test compares instanceof
                    // Inet4Address with useIPv4, so false selects any non-IPv4 address. Any
                    // exception ends in "".
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
