package com.garlerix.sound.record.event;

/**
 * Description: 更新 Setting UI
 */
public class UpdateSettingsEvent {
}
