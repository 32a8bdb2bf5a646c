package com.evvirio.xconnectlib.model;

/**
 * A server that may be connected to: one the network scan found, or one the user typed in.
 */
public class PossibleServer {
    public String ip;
    public String name;
    public int version;
    public boolean requiresPassword;
    public String password;

    public PossibleServer(String ip) {
        this.ip = ip;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
