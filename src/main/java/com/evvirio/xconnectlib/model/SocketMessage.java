/*
 * Envelope for each newline-delimited JSON message, holding a command and a string payload.
 */
package com.evvirio.xconnectlib.model;

public class SocketMessage {
    public String command;
    public String payload;
}
