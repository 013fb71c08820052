/*
 * Stands in for ServerException of Tencent's real-time speech recognition SDK (com.tencent.aai,
 * not served). The stand-in has no server, so it never raises one.
 */
package com.tencent.aai.exception;

public class ServerException extends Exception {
}
