package com.dream.era.ad.api.api

/**
 * Banner广告API接口
 * 定义Banner广告的公共行为和对外接口
 */
interface IBannerAdApi {
}
