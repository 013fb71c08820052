/*
 * Holds an empty ad config; its Builder creates one config instance eagerly.
 */
package com.dream.era.ad.api.config

class DreamAdConfig {

    class Builder() {
        val config: DreamAdConfig = DreamAdConfig()
    }

}
