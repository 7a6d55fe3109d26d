/*
 * Mutable holder pairing two strings, pk and cate, with no behaviour of its own.
 */
package com.dranorex.gamebooster.data

class AppCategory(var pk: String,
                  var cate: String)
