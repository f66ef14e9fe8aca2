/*
 * Subclasses LinearLayoutManager without changes, passing the possibly null context straight
 * through.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

internal class LinearLayoutManagerWrapper(context: Context?) : LinearLayoutManager(context)
