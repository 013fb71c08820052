/*
 * An empty class that declares no fields, methods or constants.
 */
package com.dream.era.media.recorder

class RecordConstants
