/*
 * One promotional entry that Gson fills from JSON, with every field mutable and non-null in
 * Kotlin.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

data class MyAds (
    @SerializedName("name")
    var name: String,

    @SerializedName("isHidden")
    var isHidden: Boolean,

    @SerializedName("appId")
    var appId: String,

    @SerializedName("cover")
    var cover: String,

    @SerializedName("content")
    var content: String,

    @SerializedName("name_btn")
    var nameBtn: String

)
