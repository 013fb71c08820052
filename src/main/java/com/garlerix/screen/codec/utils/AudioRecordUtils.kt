/*
 * Declares an empty class with no members or behavior.
 */
package com.garlerix.screen.codec.utils

class AudioRecordUtils
