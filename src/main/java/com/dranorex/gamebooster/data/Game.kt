/*
 * Mutable data class for one app entry; every field has a default, so it can be built with no
 * arguments, and appPackage is the key GameListCache matches entries on.
 */
package com.dranorex.gamebooster.data

data class Game(var appName: String = "",
                var appPackage: String = "",
                var appIcon: String = "",
                var size: String = "0 MB",
                var flagGame: Boolean = false,
                var version: String = "0")
