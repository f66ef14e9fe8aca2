/*
 * Turns the callback-based LocalAssets.getDrawable into a Deferred that completes with the asset's
 * bitmap, or fails with Resources.NotFoundException when the delivered drawable is null or not a
 * BitmapDrawable.
 */
@file:JvmName("HeadBackgroundDrawableKt")

package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.ui.remoteassets.LocalAssets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal fun LocalAssets.getBitmap(assetName: String): Deferred<Bitmap> =
  CompletableDeferred<Bitmap>().also { deferred ->
    getDrawable(assetName) { drawable, _ ->
      drawable.let { (it as? BitmapDrawable)?.bitmap }?.let { bitmap ->
        deferred.complete(bitmap)
      } ?: run {
        deferred.completeExceptionally(Resources.NotFoundException("$assetName not found"))
      }
    }
  }
