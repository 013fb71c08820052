package com.garlerix.sound.record.event;

/**
 * Description: 获得了 float 权限
 */
public class GrantedFloatPermissionEvent {

}
