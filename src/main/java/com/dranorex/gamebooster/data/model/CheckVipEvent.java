/*
 * An empty marker type with no fields: only its class carries meaning.
 */
package com.dranorex.gamebooster.data.model;

public class CheckVipEvent {
}
