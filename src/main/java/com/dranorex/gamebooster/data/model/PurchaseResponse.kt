/*
 * Holds a status code and message that default to 0 and empty when no arguments are passed.
 */
package com.dranorex.gamebooster.data.model

data class PurchaseResponse(
        var status: Int? = 0,
        var msg: String? = ""

)
