/*
 * An empty marker class: instances carry no data, only their type.
 */
package com.dranorex.gamebooster.data;

public class EventPurchaseSuccess {
}
