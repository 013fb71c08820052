/*
 * Declares a public class with no fields or methods.
 */
package com.dream.era.global.cn.utils;

public class GoldUtils {
}
