/*
 * Four nullable purchase strings, each defaulting to empty, so the class can be built without
 * arguments.
 */
package com.dranorex.gamebooster.data.model

data class Purchase(var productId: String? = "",
                    var orderId: String? = "",
                    var purchaseToken: String? = "",
                    var fromApp: String? = "")
