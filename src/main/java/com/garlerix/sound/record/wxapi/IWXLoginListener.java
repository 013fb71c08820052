/*
 * Callbacks for each outcome of a WeChat login, from client code to final success.
 */
package com.garlerix.sound.record.wxapi;

public interface IWXLoginListener {
    void onAuthCancel();

    void onClientSuccess(String str);

    void onCancel();

    void onError(String str);

    void onSuccess(String str);
}
