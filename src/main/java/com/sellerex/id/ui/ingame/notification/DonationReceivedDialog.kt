package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorSet

import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator

/**
 * Loops the sequence until it is cancelled, restarting it each time it ends. The delay applies
 * only to the first run and is cleared before each restart.
 */
internal fun AnimatorSet.repeatSequence(animations: List<Animator>, delay: Long = 0): AnimatorSet {
    playSequentially(animations)
    startDelay = delay
    addListener(object : Animator.AnimatorListener {
        var cancelled = false
        override fun onAnimationRepeat(animation: Animator?) = Unit
        override fun onAnimationEnd(animation: Animator?) {
            startDelay = 0
            if (!cancelled) start()
        }

        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }

        override fun onAnimationStart(animation: Animator?) = Unit
    })
    start()
    return this
}

internal val IdNotification.VisibleNotification.DonationReceived.name: String?
    get() {
        val shopItemStatus = shopItem.status as? IdShopItemStatus.DonationReceived
        // Falls back to the hashtag code of the sender's scid. Null when the status is not
        // DonationReceived or both values are missing.
        return shopItemStatus?.name ?: shopItemStatus?.fromScid?.let { HashTagCodeGenerator.toCode(it) }
    }

/**
 * Never null: falls back to ProfileImage.create with empty and null arguments.
 */
internal val IdNotification.VisibleNotification.DonationReceived.image: ProfileImage
    get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.image ?: ProfileImage.create("", null)
