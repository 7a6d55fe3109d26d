/*
 * Two read-only Boolean flags that Gson maps from snake_case JSON keys onto camelCase properties.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

data class SelfPermissions(
    @SerializedName("create_conversation")
    val createConversation: Boolean,
    @SerializedName("upload_attachment_conversation")
    val uploadAttachmentConversation: Boolean
)
