/*
 * Groups one game's booster settings: a master switch plus feature configs, each null until
 * assigned, with FeatureConfig carrying a feature's switch, level and text.
 */
package com.dranorex.gamebooster.data.model

data class GameConfig(
    var mSwitchAll: Boolean = false,
    var mWifi: FeatureConfig? = null,
    var brightness: FeatureConfig? = null,
    var ringtoneVolume: FeatureConfig? = null ,
    var mediaVolume : FeatureConfig? = null ,
    var overlay: FeatureConfig? = null ,
    var ramBoost : FeatureConfig? = null ,
    var configRejectCall: FeatureConfig? = null,
)
