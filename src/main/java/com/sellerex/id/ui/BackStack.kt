package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import kotlinx.coroutines.Deferred

/**
 * Reads the entry under "backStackEntry". This key is separate from the "backstack" list key
 * below.
 */
internal fun <T : BackStack.Entry> BaseFragment.backStackEntry(): T? =
    arguments?.getParcelable<T>("backStackEntry")

/**
 * Only fragments placed in the R.id.head container count. Returns the first of type T, or null
 * when there is no fragment manager or no match.
 */
internal inline fun <reified T : BaseFragment> BaseFragment.headFragment(): T? =
    fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<T>()?.firstOrNull()

internal inline fun <reified T : BaseFragment> BaseFragment.bodyFragment(): T? =
    fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<T>()?.firstOrNull()

internal fun Fragment.animateIn(
    animation: BaseFragment.EnterTransition,
    pushOperation: Boolean,
    coordinator: BaseFragment.TransitionCoordinator,
    sharedElements: Set<Int> = emptySet()
): Deferred<Boolean>? {
    return when (this) {
        is NavigationBaseFragment -> animateInNavigation(animation, pushOperation, sharedElements, coordinator)
        is BaseFragment -> {
            // A plain BaseFragment gives back no Deferred, so callers have nothing to await for
            // it.
            animateIn(animation, pushOperation, coordinator)
            null
        }
        else -> null
    }
}

internal fun Fragment.animateOut(
    animation: BaseFragment.ExitTransition,
    pushOperation: Boolean,
    coordinator: BaseFragment.TransitionCoordinator,
    sharedElements: Set<Int> = emptySet()
): Deferred<Boolean>? {
    return when (this) {
        is NavigationBaseFragment -> animateOutNavigation(animation, pushOperation, sharedElements, coordinator)
        is BaseFragment -> animateOut(animation, pushOperation, coordinator)
        else -> null
    }
}

internal fun Bundle.putBackStack(backStack: BackStack) {
    // The key must match the one read in getBackStack.
    putParcelableArrayList("backstack", backStack.entries)
}

internal fun Bundle.getBackStack(
    mainActivity: MainActivity,
    supportFragmentManager: FragmentManager,
    animateChangeCallback: () -> Unit
): BackStack? {
    // Any failure while unparceling or building the stack yields null instead of crashing the
    // restore.
    return try {
        getParcelableArrayList<BackStack.Entry>("backstack")?.let {
            BackStack(mainActivity, supportFragmentManager, animateChangeCallback, *it.toTypedArray())
        }
    } catch (e: Exception) {
        null
    }
}

// Reads the static "sharedElements" field of the fragment class, if it declares one
internal val Class<out BaseFragment>.sharedElements: Set<Int>
    get() = try {
        // get(null) reads a static field. A field holding something other than a Set gives an
        // empty set.
        @Suppress("UNCHECKED_CAST")
        getDeclaredField("sharedElements").get(null) as? Set<Int> ?: emptySet()
    } catch (e: NoSuchFieldException) {
        emptySet()
    }
