/*
 * Maps an adapter position to an optional index label.
 */
package com.sellerex.id.view

interface IndexedAdapter {

    fun getIndex(position: Int): String?
}
