/*
 * Declares an empty UriUtils class with no fields or methods.
 */
package com.garlerix.screen.record.utils

class UriUtils {
}
