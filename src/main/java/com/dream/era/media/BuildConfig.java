package com.dream.era.media;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
