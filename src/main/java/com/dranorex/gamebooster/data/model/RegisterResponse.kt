/*
 * The registration result as parsed by Gson. The nested Errors holds one refusal text per form
 * field, or null.
 */
package com.dranorex.gamebooster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A non-null user means the registration went through; otherwise errors holds the refusals.
 */
data class RegisterResponse(
    @SerializedName("user") val user: User?,
    @SerializedName("errors") val errors: Errors
) {
    data class Errors(
        @SerializedName("dob") val dob: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("username") val username: String?
    )
}
