package com.symevik.webrtc.ns;

public final class R {
    public static final class string {
    }
}
