package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of check_2/: status 1 means the purchase was registered.
 */
data class VerifyPay(
    @SerializedName("status") val isStatus: Int,
    @SerializedName("msg") val msg: String?
)
