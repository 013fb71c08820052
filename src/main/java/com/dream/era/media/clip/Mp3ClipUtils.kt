package com.dream.era.media.clip

/**
 * mp3 剪辑工具类
 */
class Mp3ClipUtils
