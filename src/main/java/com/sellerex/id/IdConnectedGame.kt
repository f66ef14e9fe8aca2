/*
 * Value type identifying a connected game by its system name.
 */
package com.sellerex.id

data class IdConnectedGame(val systemName: String)
