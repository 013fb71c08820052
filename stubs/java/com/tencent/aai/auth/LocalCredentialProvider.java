/*
 * Stands in for LocalCredentialProvider of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served). The stand-in talks to no cloud service, so the key is not used.
 */
package com.tencent.aai.auth;

public class LocalCredentialProvider {

    public LocalCredentialProvider(String secretKey) {
    }
}
