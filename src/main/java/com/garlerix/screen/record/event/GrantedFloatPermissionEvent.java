package com.garlerix.screen.record.event;

/**
 * Description: 获得了 float 权限
 */
public class GrantedFloatPermissionEvent {

}
