/*
 * Stands in for LocalCredentialProvider of Tencent's real-time speech recognition SDK
 * (com.tencent.aai, not served). The stand-in talks to no cloud service, so the key is kept only.
 */
package com.tencent.aai.auth;

public class LocalCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
