/*
 * Holds one booster feature's on/off switch, a numeric level and a text setting.
 */
package com.dranorex.gamebooster.data.model

data class FeatureConfig(var switchOn : Boolean = false , var value : Int = 0 , var data : String = "")
