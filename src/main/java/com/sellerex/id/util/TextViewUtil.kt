/*
 * Sets a TextView's start-side compound drawable, either one loaded by asset name or one already
 * in hand. It applies the drawable through afterLaidOut, with the given bounds or the drawable's
 * intrinsic ones.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.sellerex.id.SupercellId

import java.lang.ref.WeakReference

internal fun TextView.fetchCompoundDrawableStart(assetName: String, bounds: Rect? = null) {
    // A weak reference keeps the pending asset callback from holding the view. If the view is
    // collected first, the loaded drawable is dropped.
    val textReference = WeakReference(this)
    SupercellId.sharedServices.localAssets.getDrawable(assetName) { drawable, _ ->
        textReference.get()?.setCompoundDrawableStart(drawable, bounds)
    }
}

internal fun TextView.setCompoundDrawableStart(drawable: Drawable, bounds: Rect? = null) {
    // With bounds, the drawable keeps them. Without bounds, its intrinsic size is used.
    bounds?.let {
        drawable.bounds = it
        afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelative(this, drawable, null, null, null)
        }
    } ?: run {
        afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawable, null, null, null)
        }
    }
}
