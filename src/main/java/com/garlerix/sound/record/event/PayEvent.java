/*
 * Carries one public success flag; it is set in the constructor and can still be changed
 * afterwards.
 */
package com.garlerix.sound.record.event;

/**
 * Description: 支付结果
 */
public class PayEvent {
    public boolean isSuccess;

    public PayEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
