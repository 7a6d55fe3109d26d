/*
 * Every field has a default, so Gson can use the no-arg constructor and absent keys stay empty.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("package") val packageName: String = "",
    @SerializedName("time") val time: String = ""
)
