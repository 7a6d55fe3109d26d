/*
 * Wraps a list of Server entries read from the JSON key data, which starts empty by default.
 */
package com.dranorex.gamebooster.data.model

data class ServerResponse (
    var data : List<Server> = ArrayList()
)
