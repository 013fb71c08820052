/*
 * Stands in for ClientException of Tencent's real-time speech recognition SDK (com.tencent.aai,
 * not served): a failure on this side (microphone, recogniser), with a code.
 */
package com.tencent.aai.exception;

public class ClientException extends Exception {
    private final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ClientException{code=" + code + ", message=" + getMessage() + "}";
    }
}
