/*
 * With no default, an absent "content" key leaves this null despite its non-null type.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

data class LogModel(
    @SerializedName("content") var content : String
)
