package com.evvirio.xconnectlib.model;

/**
 * A server the user typed in; saved by AbstractSettings. A port of 0 means the default port.
 */
public class RemoteServer extends PossibleServer {
    public int port;

    public RemoteServer() {
        super(null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
