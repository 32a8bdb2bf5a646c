package com.evvirio.xconnectlib.model;

/**
 * Error codes the desktop server sends in an "error" message (ErrorMessage.errorCode).
 */
public enum ErrorCode {
    INVALID_PASSWORD(1);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
