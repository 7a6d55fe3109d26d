/*
 * Four read-only flags that Gson maps from JSON, where the key profile_post is renamed to
 * profilePost.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

data class Permissions(
    @SerializedName("edit")
    val edit: Boolean,
    @SerializedName("follow")
    val follow: Boolean,
    @SerializedName("ignore")
    val ignore: Boolean,
    @SerializedName("profile_post")
    val profilePost: Boolean
)
