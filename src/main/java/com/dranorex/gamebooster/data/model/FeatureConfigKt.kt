/*
 * Builds a default FeatureConfig, applies the block to it, then returns it.
 */
package com.dranorex.gamebooster.data.model

inline fun featureConfig( block : FeatureConfig.() -> Unit ) : FeatureConfig {
    val config = FeatureConfig()
    block( config )
    return config
}
