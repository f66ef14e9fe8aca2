/*
 * Keeps an ordered list of screen entries, each described by a navigation, a head and a body
 * fragment class placed in three containers. Each change to that list is turned into a single
 * immediate FragmentManager transaction. push, pop, replace and resetTo swap the list and call
 * handleBackStackStateChange. That method removes fragments no longer in any entry, detaches those
 * lower in the stack, attaches or creates the new top's fragments and starts enter and exit
 * animations through a TransitionCoordinator. The running coordinator is kept so a later change
 * can cancel it. Once both halves finish, hidePreviousFragments detaches or removes the old top's
 * fragments. Bundle helpers save and restore the list, and initialize has to run once to show the
 * top entry.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import kotlinx.coroutines.Deferred
import android.os.Parcelable
import android.util.Log
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.all
import com.sellerex.id.util.always
import com.sellerex.id.util.both
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.getDp
import com.sellerex.id.util.plus
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.success
import com.sellerex.id.util.successUiWith
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred

/**
 * Reads the entry stored under the same key as Entry.BACK_STACK_ENTRY, which the create*Fragment
 * helpers fill in. It is null when the fragment has no arguments or no entry.
 */
internal fun <T : BackStack.Entry> BaseFragment.backStackEntry(): T? =
    arguments?.getParcelable<T>("backStackEntry")

/**
 * Searches only the fragment manager this fragment belongs to, so it is null when the fragment is
 * not attached or no fragment of type T sits in the head container.
 */
internal inline fun <reified T : BaseFragment> BaseFragment.headFragment(): T? =
    fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<T>()?.firstOrNull()

internal inline fun <reified T : BaseFragment> BaseFragment.bodyFragment(): T? =
    fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<T>()?.firstOrNull()

/**
 * Navigation fragments receive the shared element ids and return a Deferred. A plain BaseFragment
 * runs its own member animateIn, but null is returned, so callers using listOfNotNull never wait
 * on it. Any other fragment is left alone.
 */
internal fun Fragment.animateIn(
    animation: BaseFragment.EnterTransition,
    pushOperation: Boolean,
    coordinator: BaseFragment.TransitionCoordinator,
    sharedElements: Set<Int> = emptySet()
): Deferred<Boolean>? {
    return when (this) {
        is NavigationBaseFragment -> animateInNavigation(animation, pushOperation, sharedElements, coordinator)
        is BaseFragment -> {
            animateIn(animation, pushOperation, coordinator)
            null
        }
        else -> null
    }
}

/**
 * Unlike animateIn, a plain BaseFragment's Deferred is returned here, so exit animations of body
 * and head fragments are awaited.
 */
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
    // Uses the same string as BackStack.KEY; getBackStack reads this list back.
    putParcelableArrayList("backstack", backStack.entries)
}

/**
 * Any exception while reading or rebuilding gives null instead of a crash. A restored stack still
 * needs initialize before anything is shown.
 */
internal fun Bundle.getBackStack(
    mainActivity: MainActivity,
    supportFragmentManager: FragmentManager,
    animateChangeCallback: () -> Unit
): BackStack? {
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
        // Works because @JvmField on a companion property produces a static field, so get(null)
        // needs no instance. A field of another type yields an empty set, but only
        // NoSuchFieldException is caught.
        @Suppress("UNCHECKED_CAST")
        getDeclaredField("sharedElements").get(null) as? Set<Int> ?: emptySet()
    } catch (e: NoSuchFieldException) {
        emptySet()
    }

class BackStack(private val mainActivity: MainActivity, private val supportFragmentManager: FragmentManager, internal val animateChangeCallback: () -> Unit, vararg entries: Entry) {

  companion object {
    const val KEY = "backstack"
  }

  /**
   * The last element is the visible screen. Every operation reassigns this field and passes the
   * old reference as previousState.
   */
  internal var entries: ArrayList<Entry> = arrayListOf(*entries)
    private set

  /**
   * Drops fragments the FragmentManager restored that match no entry, then shows the top entry
   * without animation. The empty previous state means nothing animates out. An empty entries list
   * makes the last() call in handleBackStackStateChange throw.
   */
  fun initialize() {
    cleanUpInvalidFragments(entries)
    handleBackStackStateChange(emptyList(), entries, true, false)
  }

  fun push(entry: Entry, coordinator: TransitionCoordinator? = null) {
    // Skipped with only a warning once state is saved, because commitNow in
    // handleBackStackStateChange is not allowed after that point.
    if (supportFragmentManager.isStateSaved) {
      Log.w(javaClass.canonicalName, "Cannot push because state is already saved")
      return
    }
    val previousState = entries
    entries = entries + entry
    handleBackStackStateChange(previousState, entries, true, true, coordinator ?: DefaultTransitionCoordinator())
  }

  /**
   * Returns true whenever more than one entry exists, even when the pop is skipped because state
   * is saved, so a back press still counts as handled. With one or zero entries it returns false
   * and keeps the last screen.
   */
  fun pop(): Boolean {
    if (entries.size > 1) {
      if (supportFragmentManager.isStateSaved) {
        Log.w(javaClass.canonicalName, "Cannot pop because state is already saved")
        return true
      }
      val previousState = entries
      entries = entries.dropLast(1)
      handleBackStackStateChange(previousState, entries, false, true)
      return true
    }
    return false
  }

  /**
   * Swaps only the top entry and animates it like a push; for example [A, B] becomes [A, C].
   * Returns false when state is saved or the stack is empty.
   */
  fun replace(entry: Entry): Boolean {
    if (supportFragmentManager.isStateSaved) {
      Log.w(javaClass.canonicalName, "Cannot replace because state is already saved")
      return false
    }
    if (entries.size > 0) {
      val previousState = entries
      entries = entries.dropLast(1) + entry

      handleBackStackStateChange(previousState, entries, true, true)
      return true
    }
    return false
  }

  fun peek(): Entry? {
    return entries.lastOrNull()
  }

  /**
   * Animated as a pop. At least one entry is required, since handleBackStackStateChange calls
   * last() on the new list.
   */
  fun resetTo(vararg stack: Entry) {
    if (supportFragmentManager.isStateSaved) {
      Log.w(javaClass.canonicalName, "Cannot reset because state is already saved")
      return
    }
    val previousState = entries
    entries = arrayListOf(*stack)
    handleBackStackStateChange(previousState, entries, false, true)
  }


  /**
   * The coordinator of the transition now running, or null. A new state change cancels it, and the
   * transitionDone handlers compare against it to skip cleanup for a transition that has been
   * superseded.
   */
  private var transitionCoordinator: TransitionCoordinator? = null

  val transitionInProgress
    get() = transitionCoordinator?.inProgress ?: false

  /**
   * Matching is by tag only. Because tags default to class names, entries sharing a class keep one
   * fragment alive, while any fragment in the three containers with an unknown tag is removed in
   * one immediate transaction.
   */
  private fun cleanUpInvalidFragments(currentState: List<Entry>) {
    val allIds = setOf(R.id.navigation, R.id.head, R.id.body)
    val stateTags = currentState.flatMap { entry ->
      setOf(
        getNavigationTag(entry),
        getHeadTag(entry),
        entry.bodyFragmentTag
      )
    }.toSet()

    supportFragmentManager.fragments
      .filter { allIds.contains(it.id) }
      .filterNot { stateTags.contains(it.tag) }
      .also {
        if (it.isNotEmpty()) {
          supportFragmentManager.beginTransaction().disallowAddToBackStack().run {
            it.forEach { staleFragment ->
              remove(staleFragment)
            }
            commitNow()
          }
        }
      }
  }



  /**
   * Only the old and new top entries decide what is shown and animated. Lower entries are only
   * detached or removed.
   */
  private fun handleBackStackStateChange(previousState: List<Entry>, newState:List<Entry>, pushOperation: Boolean, animate: Boolean, coordinator: TransitionCoordinator = DefaultTransitionCoordinator()) {
    val lastPrevious = previousState.lastOrNull()
    val lastState = newState.last()
    // Equal tops skip everything, including cleanup, for example resetTo ending in the current
    // top. The caller has still replaced entries.
    if (lastState == lastPrevious) {
      return
    }

    // True for a pop back to the entry directly below the old top while the running coordinator's
    // startTransition is still active. For example, after pushing B onto [A], popping before B's
    // views are laid out returns to A. In that case the old top is removed without an exit
    // animation.
    val popByGesture = !pushOperation && previousState.takeLast(2).firstOrNull() == lastState && transitionCoordinator?.startTransition?.isActive == true

    // Cancelling makes the old coordinator's transitionDone fail, and clearing the field makes its
    // pending handlers fail the identity check, so they do nothing.
    transitionCoordinator?.cancel()
    transitionCoordinator = null

    // The old top to animate out, or null when there is no animation. Keeping it in the cleanup
    // list keeps its fragments alive for the exit animation.
    val previousEntry = if (!animate || popByGesture) null else lastPrevious
    // Also drops what a cancelled transition left behind, such as its previous fragments.
    cleanUpInvalidFragments(newState + listOfNotNull(previousEntry))

    // Navigation and head only fade when their tag changes. An entry reusing the same class gets
    // PAGE_CHANGED on the same fragment. Shared elements are the ids declared by both classes,
    // such as the back and close buttons of two back-navigation bars.
    val navigationNeedsAnimate = getNavigationTag(lastState) != previousEntry?.let { getNavigationTag(it) }
    val navigationSharedElements = getNavigationSharedElements(lastState).intersect(previousEntry?.let { getNavigationSharedElements(it) } ?: setOf())
    val headNeedsAnimate = getHeadTag(lastState) != previousEntry?.let { getHeadTag(it) }
    val headSharedElements = getHeadSharedElements(lastState).intersect(previousEntry?.let { getHeadSharedElements(it) } ?: setOf())

    // On a push the entering entry decides; on a pop the leaving one does, and only if the old
    // stack had more than one entry. For example, popping [A, B] slides only when B.slideOnEnter
    // is true.
    val slideAnimation = if (pushOperation) {
      lastState.slideOnEnter
    } else {
      previousEntry?.slideOnEnter == true && previousState.size > 1
    }

    supportFragmentManager.beginTransaction().disallowAddToBackStack().apply {

      // remove fragments that are not shown any more
      previousState
        .subtract(newState)
        .flatMap(::getFragmentTags)
        .subtract(getFragmentTags(lastState))
        .subtract(previousEntry?.let { getFragmentTags(it) } ?: setOf())
        .forEach { stackElementTag ->
          supportFragmentManager.findFragmentByTag(stackElementTag)?.let { staleFragment ->
            remove(staleFragment)
          }
        }

      // detach fragments that will not animate
      newState
        .flatMap(::getFragmentTags)
        .subtract(getFragmentTags(lastState))
        .subtract(previousEntry?.let { getFragmentTags(it) } ?: setOf())
        .forEach { stackElementTag ->
          supportFragmentManager.findFragmentByTag(stackElementTag)?.let { staleFragment ->
            if (!staleFragment.isDetached) {
              detach(staleFragment)
            }
          }
        }

      // add top element
      val newNavigation = supportFragmentManager.findFragmentByTag(getNavigationTag(lastState))?.also {
        if (it.isDetached) {
          attach(it)
        }
      } ?: createNavigationFragment(lastState).also { newFragment ->
        add(R.id.navigation, newFragment, getNavigationTag(lastState))
      }
      val newHead = supportFragmentManager.findFragmentByTag(getHeadTag(lastState))?.also {
        if (it.isDetached) {
          attach(it)
        }
      } ?: createHeadFragment(lastState).also { newFragment ->
        add(R.id.head, newFragment, getHeadTag(lastState))
      }
      val newBody = supportFragmentManager.findFragmentByTag(lastState.bodyFragmentTag)?.also {
        if (it.isDetached) {
          attach(it)
        }
      } ?: createBodyFragment(lastState).also { newFragment ->
        add(R.id.body, newFragment, lastState.bodyFragmentTag)
      }

      // handle animations
      if (animate && !popByGesture) {

        val listenedFragments = listOf(newNavigation, newHead, newBody).filterIsInstance<BaseFragment>()
        // For the default coordinator, startTransition completes once every new fragment's view is
        // laid out. The coordinator is stored before animations start so the next change can
        // cancel it.
        coordinator.onCreate(listenedFragments)
        transitionCoordinator = coordinator

        // Only navigation fragments return a Deferred from animateIn, so onAnimateInDone runs once
        // those finish, whether they succeed or fail.
        listOfNotNull(
          // entering
          newNavigation.animateIn(if (navigationNeedsAnimate) BaseFragment.EnterTransition.FADE_IN else BaseFragment.EnterTransition.PAGE_CHANGED,
            pushOperation,
            coordinator,
            navigationSharedElements
          ),
          newHead.animateIn(if (headNeedsAnimate) BaseFragment.EnterTransition.FADE_IN else BaseFragment.EnterTransition.PAGE_CHANGED,
            pushOperation,
            coordinator,
            headSharedElements
          ),
          newBody.animateIn(if (slideAnimation) BaseFragment.EnterTransition.SLIDE_IN else BaseFragment.EnterTransition.FADE_IN,
            pushOperation,
            coordinator
          ))
          .all()
          .always(coordinator::onAnimateInDone)
      } else {
        // Without animation the enter half counts as done at once. The exit half still needs
        // onAnimateOutDone below.
        coordinator.onAnimateInDone()
      }

      // Committed before the exit lookups so the new fragments exist. The old top's fragments are
      // still present because the removal and detach steps excluded previousEntry.
      commitNow()

      // exiting
      previousEntry?.let { previousTopEntryToAnimate ->
        listOfNotNull(
          if (navigationNeedsAnimate) {
            supportFragmentManager.findFragmentByTag(getNavigationTag(previousTopEntryToAnimate))?.animateOut(BaseFragment.ExitTransition.FADE_OUT, pushOperation, coordinator, navigationSharedElements)
          } else {
            null
          },
          if (headNeedsAnimate) {
            supportFragmentManager.findFragmentByTag(getHeadTag(previousTopEntryToAnimate))?.animateOut(BaseFragment.ExitTransition.FADE_OUT, pushOperation, coordinator, headSharedElements)
          } else {
            null
          },
          supportFragmentManager.findFragmentByTag(previousTopEntryToAnimate.bodyFragmentTag)?.animateOut(if (slideAnimation) BaseFragment.ExitTransition.SLIDE_OUT else BaseFragment.ExitTransition.FADE_OUT, pushOperation, coordinator))
          .all()
          .always(coordinator::onAnimateOutDone)

        // A NoViewException means the fragment had no view to animate, so the fragments are still
        // hidden. Other failures, such as the CancellationException from cancel(), leave them to
        // the next state change, which removes those that belong to none of its entries. So does a
        // state change made after the transition is done but before this runs, which may be
        // showing one of them again.
        coordinator.transitionDone.subscribeUiWith(this@BackStack,
          { _, _ ->
            if (transitionCoordinator === coordinator) {
              // newState is the list captured for this change, so it decides whether the old top
              // is detached or removed.
              hidePreviousFragments(newState, previousTopEntryToAnimate, navigationNeedsAnimate, headNeedsAnimate)
            }
          },
          { _, exception ->
            if (exception is BaseFragment.NoViewException && transitionCoordinator === coordinator) {

              hidePreviousFragments(newState, previousTopEntryToAnimate, navigationNeedsAnimate, headNeedsAnimate)
            }
          })
      } ?: run {
        // nothing to animate out
        coordinator.onAnimateOutDone()
      }
      // animateChangeCallback runs on the UI only if startTransition succeeds, not when it is
      // cancelled. initialize never triggers it.
      if (animate) {
        coordinator.startTransition.successUiWith(this@BackStack) { _, _ ->
          animateChangeCallback()
        }
      }
    }
  }

  /**
   * If the old top is still in the stack, as after a push, its fragments are detached so they keep
   * their state for a later pop. Otherwise, as after a pop or replace, they are removed.
   * Navigation and head are touched only when they changed, because unchanged ones are the new
   * top's fragments.
   */
  internal fun hidePreviousFragments(newState: List<Entry>, previousEntry: Entry, navigationNeedsAnimate: Boolean, headNeedsAnimate: Boolean) {
    supportFragmentManager.beginTransaction().disallowAddToBackStack().apply {
      if (newState.contains(previousEntry)) {
        if (navigationNeedsAnimate) {
          supportFragmentManager.findFragmentByTag(getNavigationTag(previousEntry))?.let { staleFragment ->
            if (!staleFragment.isDetached) {
              detach(staleFragment)
            }
          }
        }
        if (headNeedsAnimate) {
          supportFragmentManager.findFragmentByTag(getHeadTag(previousEntry))?.let { staleFragment ->
            if (!staleFragment.isDetached) {
              detach(staleFragment)
            }
          }
        }
        supportFragmentManager.findFragmentByTag(previousEntry.bodyFragmentTag)?.let { staleFragment ->
          if (!staleFragment.isDetached) {
            detach(staleFragment)
          }
        }
      } else {
        if (navigationNeedsAnimate) {
          supportFragmentManager.findFragmentByTag(getNavigationTag(previousEntry))?.let { staleFragment ->
            remove(staleFragment)
          }
        }
        if (headNeedsAnimate) {
          supportFragmentManager.findFragmentByTag(getHeadTag(previousEntry))?.let { staleFragment ->
            remove(staleFragment)
          }
        }
        supportFragmentManager.findFragmentByTag(previousEntry.bodyFragmentTag)?.let { staleFragment ->
          remove(staleFragment)
        }
      }
      // Allows state loss because this runs after animations finish, which can be after the
      // activity saved its state.
      commitNowAllowingStateLoss()
    }
  }

  /**
   * Plays ENTER on the top entry's fragments once all their views are laid out. Its coordinator is
   * never stored, so state changes do not cancel it and transitionInProgress ignores it.
   */
  fun animateEnter() {
    peek()?.also { entry ->
      val stackElements = listOfNotNull(
        supportFragmentManager.findFragmentByTag(getNavigationTag(entry)),
        supportFragmentManager.findFragmentByTag(getHeadTag(entry)),
        supportFragmentManager.findFragmentByTag(entry.bodyFragmentTag))
        .filterIsInstance<BaseFragment>()
      val transitionCoordinator = object : BaseFragment.TransitionCoordinator {
        override val startTransition = stackElements
          .map { it.viewLaidOut }
          .all()
      }
      stackElements
        .forEach {
          it.animateIn(BaseFragment.EnterTransition.ENTER, true, transitionCoordinator)
        }
    }
  }

  /**
   * Plays EXIT on the top entry's fragments right away, since startTransition is already complete.
   * The fragments stay in the manager.
   */
  fun animateExit() {
    peek()?.also { entry ->
      val stackElements =
        listOfNotNull(
          supportFragmentManager.findFragmentByTag(getNavigationTag(entry)),
          supportFragmentManager.findFragmentByTag(getHeadTag(entry)),
          supportFragmentManager.findFragmentByTag(entry.bodyFragmentTag))

      val transitionCoordinator = object : BaseFragment.TransitionCoordinator {
        override val startTransition: Deferred<Unit> = CompletableDeferred(Unit)
      }
      stackElements
        .forEach {
          it.animateOut(BaseFragment.ExitTransition.EXIT, false, transitionCoordinator)
        }
    }
  }

  override fun toString() = entries.joinToString(", ")


  /**
   * Parcelable so the list fits in a Bundle and each fragment can carry its entry. Equality, used
   * for the top comparison, subtract and contains in BackStack, is whatever the subclass defines.
   */
  abstract class Entry : Parcelable {


    open val shouldDelayBodyAnimation = false

    open val isFullWidthOnTablet = false

    open val isShownOnMaintenanceMode = false

    open fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
      return defaultHeadWidth(contentAreaWidth, startInset, endInset)
    }

    open fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
      NavigationFragment::class.java

    fun newNavigationFragment(mainActivity: MainActivity): NavigationBaseFragment =
      Fragment.instantiate(mainActivity, navigationFragmentClass(mainActivity).name) as NavigationBaseFragment

    abstract fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>

    open fun newHeadFragment(mainActivity: MainActivity): BaseFragment =
      Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment

    abstract val bodyFragmentClass: Class<out BaseFragment>

    open fun newBodyFragment(mainActivity: MainActivity) = Fragment.instantiate(mainActivity, bodyFragmentClass.name) as BaseFragment

    open val bodyFragmentTag: String
      get() = bodyFragmentClass.name

    fun navigationFragmentTag(mainActivity: MainActivity) = navigationFragmentClass(mainActivity).name

    open fun headFragmentTag(mainActivity: MainActivity) = headFragmentClass(mainActivity).name

    abstract val slideOnEnter: Boolean

    abstract fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int

    open fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int) = 0

    open fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int) = 0

    open fun headBackgroundImageSrcKey(mainActivity: MainActivity):String? = null

    open fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = true

    open fun shouldHeadShowIconRain(mainActivity: MainActivity) = false

    companion object {
      const val BACK_STACK_ENTRY = "backStackEntry"


      /**
       * The available width is the content width minus both insets. The width is 45% of that, kept
       * between 180.getDp() and 300.getDp() below the available width, then rounded and offset by
       * startInset. If those give 180 and 300, an available 1000 gives 450, while 350 gives 180
       * because 157.5 is under the minimum, even though the maximum is 50.
       */
      fun defaultHeadWidth(contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
        return (contentAreaWidth - startInset - endInset).toFloat().let {
          val width = it * 0.45f
          val minWidth = 180.getDp()
          val maxWidth = it - 300.getDp()
          // the minimum wins over the maximum when both apply
          return@let if (width < minWidth) minWidth else if (width > maxWidth) maxWidth else width
        }.roundToInt() + startInset

      }
    }
  }

  /**
   * Each new fragment gets its entry under BACK_STACK_ENTRY, which backStackEntry() reads back.
   */
  private fun createNavigationFragment(entry: Entry) = entry.newNavigationFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)
  private fun createHeadFragment(entry: Entry) = entry.newHeadFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)
  private fun createBodyFragment(entry: Entry) = entry.newBodyFragment(mainActivity).addArgument(Entry.BACK_STACK_ENTRY, entry)

  private fun getNavigationTag(entry: Entry) = entry.navigationFragmentTag(mainActivity)
  private fun getHeadTag(entry: Entry) = entry.headFragmentTag(mainActivity)
  /**
   * As a set, it collapses to fewer tags when an entry's classes share a name.
   */
  private fun getFragmentTags(entry: Entry) = setOf(
    getNavigationTag(entry),
    getHeadTag(entry),
    entry.bodyFragmentTag)

  /**
   * Read by reflection on each call from the class's static sharedElements field, or empty when
   * the class has none.
   */
  private fun getNavigationSharedElements(entry: Entry) = entry.navigationFragmentClass(mainActivity).sharedElements
  private fun getHeadSharedElements(entry: Entry) = entry.headFragmentClass(mainActivity).sharedElements


  /**
   * BackStack calls onCreate with the new fragments, then onAnimateInDone and onAnimateOutDone, in
   * either order. transitionDone should finish after both, and cancel is called when a newer
   * change supersedes this one.
   */
  interface TransitionCoordinator : BaseFragment.TransitionCoordinator {
    val transitionDone: Deferred<*>
    val inProgress: Boolean

    fun onAnimateInDone()

    fun onAnimateOutDone()

    fun onCreate(newFragments: List<BaseFragment>)

    fun cancel()
  }

  /**
   * startTransition waits for every new view to be laid out, and transitionDone joins the enter
   * and exit halves. Completing an already completed CompletableDeferred has no effect, so cancel
   * after the transition finishes changes nothing.
   */
  private class DefaultTransitionCoordinator : TransitionCoordinator {

    override val startTransition = CompletableDeferred<Unit>()
    private val animateInDone = CompletableDeferred<Unit>()
    private val animateOutDone = CompletableDeferred<Unit>()
    override val transitionDone = (animateInDone to animateOutDone).both()
    override fun onAnimateInDone() {
      animateInDone.complete(Unit)
    }
    override fun onAnimateOutDone() {
      animateOutDone.complete(Unit)
    }

    override fun onCreate(newFragments: List<BaseFragment>) {
      newFragments
        .map { it.viewLaidOut }
        .all()
        .success {
          startTransition.complete(Unit)
        }
    }

    override fun cancel() {
      startTransition.completeExceptionally(CancellationException())
      animateInDone.completeExceptionally(CancellationException())
      animateOutDone.completeExceptionally(CancellationException())
    }
    /**
     * True until both halves are complete or cancelled.
     */
    override val inProgress
      get() = transitionDone.isActive
  }


}
