/*
 * Declares an empty class that carries no fields or behavior.
 */
package com.dream.era.global.api.event

class UserTimeDurationEvent
