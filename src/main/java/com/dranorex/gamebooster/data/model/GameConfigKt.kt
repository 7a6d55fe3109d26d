/*
 * Creates a default GameConfig, runs the configuring block on it, then returns it.
 */
package com.dranorex.gamebooster.data.model

inline fun gameConfig( block : GameConfig.() -> Unit ) : GameConfig {
    val config = GameConfig()
    block( config )
    return config
}
