package com.dream.era.global.api.event;

/**
 * Description: 更新 Setting UI
 */
public class UpdateSettingsEvent {
}
