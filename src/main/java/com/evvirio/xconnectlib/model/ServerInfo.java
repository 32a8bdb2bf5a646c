/*
 * Server details decoded from an info reply during a network scan.
 */
package com.evvirio.xconnectlib.model;

public class ServerInfo {
    public String name;
    public int version;
    public boolean requiresPassword;
}
