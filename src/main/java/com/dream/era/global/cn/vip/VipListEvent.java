package com.dream.era.global.cn.vip;

/**
 * Posted when the VIP type list has been reloaded, so the VIP pages redraw it.
 */
public class VipListEvent {
}
