/*
 * Declares an empty StatusBarUtils class with no fields or methods.
 */
package com.garlerix.screen.record.utils

class StatusBarUtils {
}
