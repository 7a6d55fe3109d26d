package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Envelope of the games and licence hosts' answers; statusCode 200 means success.
 */
data class BaseResponse<T>(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T
)
