/*
 * Error payload decoded from a server message, holding a numeric code and a text.
 */
package com.evvirio.xconnectlib.model;

public class ErrorMessage {
    int errorCode;
    String errorText;
}
