/*
 * Holds one user record parsed from JSON by Gson, where each SerializedName annotation ties a
 * property to its snake_case key, so renaming a Kotlin property is harmless but changing an
 * annotation string changes which key is read. Nested objects go into Permissions and
 * SelfPermissions, and counts, dates and the timezone offset arrive as plain integers.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class it compares, hashes and copies by every property, so changing a var such as
 * bcoin or isBanned changes equals and hashCode results. Gson fills fields by reflection, so a key
 * missing from the JSON can leave a non-null property holding null.
 */
data class User(
    @SerializedName("flag")
    val flag: String,
    @SerializedName("is_admin")
    var isAdmin: Boolean,
    @SerializedName("is_banned")
    var isBanned: Boolean,
    @SerializedName("is_staff")
    var isStaff: Boolean,
    @SerializedName("is_vip")
    var isVip: Boolean,
    @SerializedName("oauth_token")
    var oauthToken: String,
    @SerializedName("license")
    val license: String,
    @SerializedName("permissions")
    val permissions: Permissions,
    @SerializedName("self_permissions")
    val selfPermissions: SelfPermissions,
    @SerializedName("user_dob_day")
    val userDobDay: Int,
    @SerializedName("user_dob_month")
    val userDobMonth: Int,
    @SerializedName("user_dob_year")
    val userDobYear: Int,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("user_has_password")
    val userHasPassword: Boolean,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("user_is_followed")
    val userIsFollowed: Boolean,
    @SerializedName("user_is_ignored")
    val userIsIgnored: Boolean,
    @SerializedName("user_is_valid")
    val userIsValid: Boolean,
    @SerializedName("user_is_verified")
    val userIsVerified: Boolean,
    @SerializedName("user_is_visitor")
    val userIsVisitor: Boolean,
    @SerializedName("user_last_seen_date")
    val userLastSeenDate: Int,
    @SerializedName("user_like_count")
    val userLikeCount: Int,
    @SerializedName("user_message_count")
    val userMessageCount: Int,
    @SerializedName("user_register_date")
    val userRegisterDate: Int,
    @SerializedName("user_timezone_offset")
    val userTimezoneOffset: Int,
    @SerializedName("user_title")
    val userTitle: String,
    @SerializedName("user_unread_conversation_count")
    val userUnreadConversationCount: Int,
    @SerializedName("user_unread_notification_count")
    val userUnreadNotificationCount: Int,
    @SerializedName("username")
    val username: String,
    @SerializedName("bcoin")
    var bcoin: Int
) {
}
