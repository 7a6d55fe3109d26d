package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this without running the constructor because three of its fields have no defaults,
 * so absent keys come back null, false or 0, not these defaults.
 */
data class ConfigApp (
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("tooltip_bcoin") val tooltipBcoin: String = "",
    @SerializedName("fore_update") var foreUpdate: Boolean,
    @SerializedName("link_guide_license") val linkGuideLicense: String,
    @SerializedName("video_guide") val videoGuide: String,
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("title_update") val titleUpdate: String = "",
    @SerializedName("tooltip_subs") val tooltipSubs: String = "",
    @SerializedName("content") val content: String = ""

)
