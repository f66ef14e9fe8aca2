/*
 * Runs the SDK's whole UI inside one activity: a dimmed backdrop with a panel made of a head and a
 * body, whose screens come from a BackStack of entries. On creation it chooses the first entries
 * from the presentation info (intent or saved state) and from global account, pending-flow and
 * configuration state. Once the root is laid out, it sizes the panel and head from the top entry.
 * Navigation calls are filtered so maintenance mode swaps in a maintenance entry. Top-level
 * helpers give orientation and device-class flags, a fullscreen check, keyboard hiding, URL
 * opening and a system-animation check.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.HeadBackgroundDrawable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import com.sellerex.id.ui.customprofileimage.ImageCroppedListener
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateAccountProtectionFlowFragment
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.ingamechat.ChatFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.RootFrameLayout

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_main.*

import java.lang.ref.WeakReference
import java.util.WeakHashMap

import kotlin.jvm.JvmStatic
import kotlin.math.absoluteValue
import android.content.ActivityNotFoundException
import android.content.res.Resources
import android.net.Uri
import android.provider.Browser
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * At most one instance is tracked at a time. onCreate registers each new one, so opening the panel
 * again finishes the older activity instead of stacking two panels.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent key for the caller's requestedOrientation, so the panel opens in the same
         * orientation as the activity that launched it.
         */
        private const val ORIENTATION = "ORIENTATION"

        const val TutorialUrl = "https://youtu.be/VymLtGx_itc"
        /**
         * This key serves twice: as the intent extra and as the saved-state key for the
         * presentation info.
         */
        const val INFO = "INFO"

        /**
         * Held weakly so the companion never keeps a destroyed activity alive.
         */
        private var _currentInstance: WeakReference<MainActivity>? = null

        @JvmStatic
        internal fun getIntent(activity: Activity, presentationInfo: PresentationInfo?): Intent {
            return Intent(activity, MainActivity::class.java).apply {
                putExtra(ORIENTATION, activity.requestedOrientation)
                putExtra(INFO, presentationInfo)
            }
        }

        /**
         * Returns null as soon as the tracked activity is finishing, even before its weak
         * reference is cleared.
         */
        var currentInstance: MainActivity?
            get() {
                return _currentInstance
                    ?.get()
                    ?.takeIf { !it.isFinishing }
            }
            // A new instance finishes the previous one
            private set(value) {
                // The `let` maps the same instance to null, so assigning the current activity
                // again does not finish it.
                _currentInstance
                    ?.get()
                    ?.let { if (it == value) null else it }
                    ?.finish()
                // A null value drops the reference entirely.
                _currentInstance = if (value != null) WeakReference(value) else null
            }
    }

    /**
     * Lazy, so the drawable is built only after the base context (with its locale) is attached. It
     * is the head's background and is also reached from outside the class.
     */
    internal val headBackground by lazy { HeadBackgroundDrawable(this) }
    /**
     * Used only in mobile landscape, where the head is widened by this amount so its shadow can
     * spill past the panel edge.
     */
    private val headShadowWidth by lazy { resources.getDimensionPixelSize(R.dimen.head_shadow_width) }
    private val headExtraWidth get() = if (resources.isMobileLandscape) headShadowWidth else 0
    /**
     * Outside mobile landscape the body is pulled up under the head by the absolute value of
     * body_overdraw. A dimension of -16px and one of 16px both give 16.
     */
    private val bodyExtraHeight get() = if (resources.isMobileLandscape) 0 else resources.getDimensionPixelSize(R.dimen.body_overdraw).absoluteValue
    /**
     * Looked up on every access, never cached.
     */
    val bodyDimmer: View get() = findViewById(R.id.body_dimmer)

    internal lateinit var backStack: BackStack
    /**
     * A WeakHashMap serves as a weak set; the Int value is always 0 and is never read. A listener
     * that nothing else references drops out by itself.
     */
    private val dialogDismissListeners = WeakHashMap<DialogDismissListener, Int>()
    private val imageCroppedListeners = WeakHashMap<ImageCroppedListener, Int>()
    /**
     * Comes from saved state or the intent in onCreate, and is cleared to null by reset().
     */
    internal var presentationInfo: PresentationInfo? = null
        private set

    internal var panelSizeAnimator: Animator? = null
    internal var fullScreenAnimator: Animator? = null

    /**
     * Copies the head's padding into the background drawable after every layout. The drawable then
     * follows padding changes, including the extra right padding that onCreate adds in mobile
     * landscape.
     */
    private val headLayoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View,
                                    left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int)
        {
            headBackground.setPadding(
                    head.paddingLeft,
                    head.paddingTop,
                    head.paddingRight,
                    head.paddingBottom)
        }
    }

    /**
     * The last insets handled by the insets listener, kept to drop repeated identical callbacks.
     */
    internal var lastSystemWindowInsets: Rect? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so any older MainActivity is finished first.
        MainActivity.currentInstance = this
        super.onCreate(savedInstanceState)

        // Without initialization the activity dismisses itself before any content view exists. For
        // that reason, later code such as onDestroy reaches root_layout with a safe call.
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::onCreate called!")
            SupercellId.dismissWithoutAnimation(this)
            return
        }

        setContentView(R.layout.activity_main)

        // The environment label is visible only when the production setting is off.
        if (!SupercellId.sharedServices.configuration.productionScidEnabled) {
            findViewById<TextView>(R.id.envTextView).visibility = View.VISIBLE
        }
        ViewCompat.setBackground(findViewById<View>(R.id.head_background), headBackground)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById<View>(R.id.head_background).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // Panel layout changes are forwarded to the root layout's own listener.
        panel.addOnLayoutChangeListener(root_layout.layoutChangeListener)
        head.addOnLayoutChangeListener(headLayoutChangeListener)

        // The orientation is not applied on API 26. The -1 default is never used, because hasExtra
        // is checked first.
        if (intent.hasExtra(ORIENTATION) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = intent.getIntExtra(ORIENTATION, -1)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // In mobile landscape the window is fullscreen and the keyboard pans the content.
        // Otherwise the window resizes, so the panel shrinks above the keyboard.
        if (resources.isMobileLandscape) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // The saved value is preferred. The intent extra is used when there is no saved state or
        // the saved value is null.
        presentationInfo = savedInstanceState?.getParcelable(INFO)
            ?: intent.getParcelableExtra(INFO)

        // After recreation the stack is rebuilt from the bundle; otherwise it is built fresh from
        // createBackstackEntries. Either way animatePanelChange becomes the callback that resizes
        // the panel when entries change.
        backStack = savedInstanceState?.let { it.getBackStack(this, supportFragmentManager, this::animatePanelChange) }
            ?: BackStack(this, supportFragmentManager, this::animatePanelChange, *createBackstackEntries())

        backStack.initialize()

        // A first launch slides the panel up and animates the entry in. A recreated activity only
        // sizes the panel, with no appearance animation.
        if (savedInstanceState == null) {
            backStack.animateEnter()
            animatePanelAppearance()
        } else {
            setupPanelHeight()
        }

        getProfileIfNeeded()

        // Registers for the next remote configuration delivery. This has to happen after backStack
        // is assigned, because the listener peeks at it. onDestroy unsubscribes.
        SupercellId.remoteConfiguration?.onNextUi(remoteConfigurationListener)

        // Example with a head_shadow_width of 8px: the head gets a -8 right margin and 8 more
        // right padding, so it spans 8px past the panel. The background view gets an 8 right
        // margin and stays inside.
        if (headExtraWidth > 0) {
            head.getMarginLayoutParams()?.rightMargin = -headExtraWidth
            head.setPadding(
                    head.paddingLeft,
                    head.paddingTop,
                    head.paddingRight + headExtraWidth,
                    head.paddingBottom)
            head_background.getMarginLayoutParams()?.rightMargin = headExtraWidth
        }

        // Example with an overdraw of 20px: the body moves up 20 while its top padding grows by
        // 20. The content stays in place, and the body's background slides under the head.
        if (bodyExtraHeight > 0) {
            body.getMarginLayoutParams()?.topMargin = -bodyExtraHeight
            body.setPadding(
                    body.paddingLeft,
                    body.paddingTop + bodyExtraHeight,
                    body.paddingRight,
                    body.paddingBottom)
        }

        // The close button exists only in some layouts, hence the safe call.
        close_panel?.setOnClickListener { SupercellId.dismiss() }

        // The insets listener is needed only in mobile landscape, where the panel's left margin
        // and the head width depend on the insets.
        if (resources.isMobileLandscape) {
            root_layout.addOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        }
    }

    /**
     * Skips the profile fetch in maintenance mode, on the login and profile-selector screens, and
     * when logged out unless opened for AddFriends. The result goes to OnboardingProfileAction;
     * errors are ignored by the empty lambda.
     */
    private fun getProfileIfNeeded(skipOnboardingIntro: Boolean = false) {
        if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.MAINTENANCE) ||
            presentationInfo == PresentationInfo.Login ||
            presentationInfo == PresentationInfo.ProfileSelector ||
            (!SupercellId.sharedServices.isLoggedIn && presentationInfo != PresentationInfo.AddFriends)) return

        SupercellId.sharedServices.profile.getProfile()
            .subscribeUiWith(this, OnboardingProfileAction(skipOnboardingIntro), { _, _ -> })
    }

    /**
     * Does nothing while finishing or when onboarding is already at the bottom of the stack. The
     * onboarding entry is given the current entries along with the two flags.
     */
    internal fun showOnboardingIfNeeded(profile: IdProfile, skipOnboardingIntro: Boolean, showInviteFriendsFragment: Boolean) {
        if (isFinishing) return
        //if onboarding is already showing, do nothing
        if (backStackEntries.firstOrNull() is OnboardingFlowFragment.BackStackEntry) return

        if (profile.needsOnboarding) {
            resetTo(OnboardingFlowFragment.BackStackEntry(profile, backStackEntries, skipOnboardingIntro, showInviteFriendsFragment))
        }
    }

    /**
     * Picks the first stack from the presentation info, then from the game token, the current
     * account and stored accounts. Example: no presentation info, no game token, one stored
     * account and no pending login leads to the final branch, giving only the profile selector.
     */
    private fun createBackstackEntries(): Array<BackStack.Entry> {
        val presentationInfo = this.presentationInfo
        return if (presentationInfo == PresentationInfo.Login) {
            // With no accounts at all there is nothing to select, so the forced login flow is the
            // only entry.
            if (SupercellId.sharedServices.sharedAccounts.isEmpty() && SupercellId.accounts.isEmpty()) {
                arrayOf(loginFlowBackStackEntry(SupercellId.pendingLogin, true))
            } else {
                SupercellId.pendingLogin
                    ?.let {
                        arrayOf(
                            ProfileSelectorFragment.BackStackEntry(true),
                            loginFlowBackStackEntry(it, true)
                        )
                    }
                    ?: arrayOf(ProfileSelectorFragment.BackStackEntry(true))
            }
        } else if (presentationInfo == PresentationInfo.FriendRequests) {
            arrayOf(IngameFriendRequestsFragment.BackStackEntry())
        } else if (presentationInfo == PresentationInfo.AddFriends) {
            arrayOf(IngameAddFriendsFragment.BackStackEntry())
        } else if (presentationInfo == PresentationInfo.ProfileSelector) {
            // The selector's flag is true only when there is a game account token and the current
            // account can show a profile.
            arrayOf(ProfileSelectorFragment.BackStackEntry(
                SupercellId.sharedServices.configuration.hasGameAccountToken &&
                    SupercellId.sharedServices.currentAccount?.canShowProfile == true))
        } else if (SupercellId.sharedServices.configuration.hasGameAccountToken) {
            // The in-game invite and chat entries stand alone. IngameFriends gets the profile and
            // invite screens beneath it, so back navigation walks down through them.
            if (SupercellId.sharedServices.currentAccount?.canShowProfile == true) {
                if (presentationInfo is PresentationInfo.InviteToPlay) {
                    arrayOf(IngameInviteToPlayFragment.BackStackEntry(presentationInfo.type, presentationInfo.payload))
                } else if (presentationInfo == PresentationInfo.IngameFriends) {
                    arrayOf(
                        ProfileFragment.BackStackEntry(),
                        InviteFriendsFragment.BackStackEntry(),
                        IngameFriendsFragment.BackStackEntry()
                    )
                } else if (presentationInfo is PresentationInfo.Chat) {
                    arrayOf(ChatFragment.BackStackEntry(presentationInfo.feedId))
                } else {
                    createLoggedInProfileStack(presentationInfo)
                }
            } else if (guestAccountView) {
                if (presentationInfo is PresentationInfo.InviteToPlay) {
                    arrayOf(IngameInviteToPlayFragment.BackStackEntry(presentationInfo.type, presentationInfo.payload))
                } else if (presentationInfo is PresentationInfo.PublicProfile) {
                    arrayOf(PublicProfileFragment.BackStackEntry(
                            presentationInfo.profileId, presentationInfo.account,
                            presentationInfo.name, presentationInfo.image,
                            null, false, presentationInfo.sourceUrl
                    ))
                } else if (presentationInfo is PresentationInfo.Chat) {
                    arrayOf(ChatFragment.BackStackEntry(presentationInfo.feedId))
                } else {
                    createNotLoggedInStack()
                }
            } else {
                createNotLoggedInStack()
            }
        } else {
            val pendingLogin = SupercellId.pendingLogin
            val sharedAccounts = SupercellId.sharedServices.sharedAccounts
            // Without a game token, a pending login opens above the profile selector when accounts
            // exist. It stands alone when there are none, the same as when there is no pending
            // login.
            if (pendingLogin != null && (SupercellId.accounts.isNotEmpty() || sharedAccounts.isNotEmpty())) {
                arrayOf(ProfileSelectorFragment.BackStackEntry(), loginFlowBackStackEntry(pendingLogin))
            } else if (SupercellId.accounts.isEmpty() && sharedAccounts.isEmpty()) {
                arrayOf(loginFlowBackStackEntry(pendingLogin))
            } else {
                arrayOf(ProfileSelectorFragment.BackStackEntry())
            }
        }
    }

    /**
     * Only one special entry is chosen, in this priority: pending email change, enabling
     * protection, deactivating protection, public profile, messages. The three pending flows sit
     * above Settings. In portrait the profile always sits at the bottom; for example, with nothing
     * pending the result is just [Profile]. In mobile landscape a pending flow gives [Settings,
     * flow], Messages stands alone, and otherwise it is [Profile] or [Profile, PublicProfile].
     * Null is removed by filterNotNull.
     */
    private fun createLoggedInProfileStack(presentationInfo: PresentationInfo?): Array<BackStack.Entry> {
        val pendingEmailChange = SupercellId.pendingEmailChange
        val pendingAccountProtectionModification = SupercellId.pendingAccountProtectionModification
        val pendingAccountProtectionDeactivate = SupercellId.pendingAccountProtectionDeactivate
        val specialEntries: BackStack.Entry? = if (pendingEmailChange != null) {
            ChangeEmailFlowFragment.BackStackEntry(pendingEmailChange)
        } else if (pendingAccountProtectionModification != null) {
            EnableAccountProtectionFlowFragment.BackStackEntry(pendingAccountProtectionModification)
        } else if (pendingAccountProtectionDeactivate != null) {
            DeactivateAccountProtectionFlowFragment.BackStackEntry(pendingAccountProtectionDeactivate)
        } else if (presentationInfo is PresentationInfo.PublicProfile) {
            PublicProfileFragment.BackStackEntry(
                    presentationInfo.profileId, presentationInfo.account,
                    presentationInfo.name, presentationInfo.image,
                    null, false, presentationInfo.sourceUrl
            )
        } else if (presentationInfo is PresentationInfo.Messages) {
            MessagesFragment.BackStackEntry()
        } else {
            null
        }
        val isSpecialEntry = specialEntries is ChangeEmailFlowFragment.BackStackEntry ||
            specialEntries is EnableAccountProtectionFlowFragment.BackStackEntry ||
            specialEntries is DeactivateAccountProtectionFlowFragment.BackStackEntry

        return if (!resources.isMobileLandscape) {
            (if (isSpecialEntry)
                listOf(ProfileFragment.BackStackEntry(), SettingsFragment.BackStackEntry(), specialEntries)
            else listOf(ProfileFragment.BackStackEntry(), specialEntries)).filterNotNull().toTypedArray()
        } else {
            (if (isSpecialEntry) {
                listOf(SettingsFragment.BackStackEntry(), specialEntries)
            } else if (specialEntries is MessagesFragment.BackStackEntry ||
                specialEntries is SettingsFragment.BackStackEntry) {
                listOf(specialEntries)
            } else {
                listOf(ProfileFragment.BackStackEntry(), specialEntries)
            }).filterNotNull().toTypedArray()
        }
    }

    /**
     * A pending login takes precedence over a pending registration, and either one sits above the
     * selector or the authentication screen. With neither pending and the tutorial unfinished, the
     * tutorial's first page is the only entry, with no authentication entry under it.
     */
    private fun createNotLoggedInStack(): Array<BackStack.Entry> {
        val pendingLogin = SupercellId.pendingLogin
        val pendingRegistration = SupercellId.pendingRegistration
        val hasAccounts = SupercellId.accounts.isNotEmpty() || SupercellId.sharedServices.sharedAccounts.isNotEmpty()
        val authenticationEntry: BackStack.Entry = if (hasAccounts)
            ProfileSelectorFragment.BackStackEntry()
        else
            AuthenticationFragment.BackStackEntry()

        return when {
            pendingLogin != null -> arrayOf(authenticationEntry, loginFlowBackStackEntry(pendingLogin))
            pendingRegistration != null -> arrayOf(authenticationEntry, registerFlowBackStackEntry(pendingRegistration))
            else -> if (!SupercellId.isTutorialComplete)
                arrayOf(TutorialFragment.BackStackEntry(isFirstPage = true))
            else
                arrayOf(authenticationEntry)
        }
    }

    /**
     * The young-player setting alone decides which login flow is used. The same rule applies to
     * registration below.
     */
    internal fun loginFlowBackStackEntry(loginDetails: IdLoginDetails? = null, forcedLogin: Boolean = false): BackStack.Entry {
        return if (SupercellId.sharedServices.configuration.isYoungPlayer)
            YoungPlayerLoginFlowFragment.BackStackEntry(loginDetails, forcedLogin)
        else
            LoginFlowFragment.BackStackEntry(loginDetails, forcedLogin)
    }

    internal fun registerFlowBackStackEntry(pendingRegistration: IdPendingRegistration? = null): BackStack.Entry {
        return if (SupercellId.sharedServices.configuration.isYoungPlayer)
            YoungPlayerRegisterFlowFragment.BackStackEntry(pendingRegistration)
        else
            RegisterFlowFragment.BackStackEntry(pendingRegistration)
    }

    /**
     * Entering maintenance resets to a single maintenance entry, unless it is already on top or
     * the top entry may be shown during maintenance. Leaving maintenance rebuilds the normal stack
     * only when the maintenance entry is on top.
     */
    private val remoteConfigurationListener: (RemoteConfiguration?) -> Unit = {
        val maintenanceMode = maintenanceMode
        val thisActivityIsMaintenanceMode = backStack.peek() is MaintenanceModeFragment.BackStackEntry
        val isShownOnMaintenanceMode = backStack.peek()?.isShownOnMaintenanceMode ?: false
        if (maintenanceMode && !thisActivityIsMaintenanceMode && !isShownOnMaintenanceMode) {
            resetTo(MaintenanceModeFragment.BackStackEntry())
        } else if (!maintenanceMode && thisActivityIsMaintenanceMode) {
            resetTo(*createBackstackEntries())
        }
    }

    /**
     * Read from remote configuration on every access, so each navigation call sees the current
     * value.
     */
    internal val maintenanceMode: Boolean
        get() = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.MAINTENANCE)

    override fun onDestroy() {
        SupercellId.remoteConfiguration?.unsubscribeOnNext(remoteConfigurationListener)
        root_layout?.removeOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        super.onDestroy()
    }

    /**
     * Saves both the presentation info and the back stack; onCreate reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(INFO, presentationInfo)
        outState.putBackStack(backStack)
        super.onSaveInstanceState(outState)
    }

    /**
     * Syncs the head background with the top entry without animating (false). Icon rain runs only
     * when system animations are on. With an empty stack the blue gradient is shown and no image
     * key is set.
     */
    override fun onStart() {
        SupercellId.onWindowClientStart()
        val topEntry = backStack.peek()
        headBackground.iconRainAnimating = areSystemAnimationsEnabled && (topEntry?.shouldHeadShowIconRain(this) ?: false)
        headBackground.setShowBlueGradient(topEntry?.shouldHeadShowBlueGradient(this) ?: true, false)
        headBackground.setBackgroundImageSrcKey(topEntry?.headBackgroundImageSrcKey(this), false)
        super.onStart()
    }

    override fun onStop() {
        headBackground.iconRainAnimating = false
        SupercellId.onWindowClientStop()
        super.onStop()
    }

    /**
     * Each listed trim level clears the image memory cache; any other level does nothing.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            TRIM_MEMORY_RUNNING_MODERATE,
            TRIM_MEMORY_RUNNING_LOW,
            TRIM_MEMORY_RUNNING_CRITICAL,
            TRIM_MEMORY_UI_HIDDEN,
            TRIM_MEMORY_BACKGROUND,
            TRIM_MEMORY_MODERATE,
            TRIM_MEMORY_COMPLETE -> SupercellId.clearImageAssetsFromMemoryCache()
        }
    }

    /**
     * While the back stack is in a transition, every touch is reported as consumed and reaches no
     * view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = if (backStack.transitionInProgress) {
        true
    } else {
        doDispatchTouchEvent(ev)
        super.dispatchTouchEvent(ev)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        doOnKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    val backStackEntries: List<BackStack.Entry> get() = backStack.entries
    val backStackSize get() = backStack.entries.size

    /**
     * Outside mobile landscape panelLeftMargin is always 0, so the panel always counts as
     * fullscreen there.
     */
    val currentPanelIsFullscreen get() = panelLeftMargin == 0

    /**
     * During maintenance a blocked entry is dropped. A maintenance entry is pushed instead, unless
     * one is already on top.
     */
    fun push(entry: BackStack.Entry, transitionCoordinator: BackStack.TransitionCoordinator? = null) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            if (backStack.peek() == null || backStack.peek() !is MaintenanceModeFragment.BackStackEntry) {
                backStack.push(MaintenanceModeFragment.BackStackEntry())
            }
        } else {
            backStack.push(entry, transitionCoordinator)
        }
    }

    /**
     * During maintenance a blocked entry is replaced by a new maintenance entry, even if one is
     * already on top.
     */
    fun replace(entry: BackStack.Entry) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            backStack.replace(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.replace(entry)
        }
    }

    /**
     * Back goes to the top entry's fragment first. The stack pops only when that fragment returns
     * false; if no BaseFragment has the tag, nothing happens.
     */
    override fun onBackPressed() {
        backStack.peek()?.let { entry ->
            val fragment = supportFragmentManager.findFragmentByTag(entry.bodyFragmentTag) as? BaseFragment
            if (fragment?.handleBackAction() == false) {
                backAction()
            }
        }
    }

    fun backAction() {
        hideKeyboard(this)
        // pop() returning false means nothing could be popped, so the whole UI is dismissed
        // instead.
        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    /**
     * Under maintenance, each run of blocked entries collapses into one maintenance entry.
     * Example: [A blocked, B blocked, C allowed] becomes [Maintenance, C], while [A blocked, C
     * allowed, D blocked] becomes [Maintenance, C, Maintenance].
     */
    fun resetTo(vararg stack: BackStack.Entry) {
        var entriesArr = arrayOf<BackStack.Entry>()
        for (entry in stack) {
            if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
                if (entriesArr.lastOrNull() !is MaintenanceModeFragment.BackStackEntry) {
                    entriesArr += MaintenanceModeFragment.BackStackEntry()
                }
            } else {
                entriesArr += entry
            }
        }
        backStack.resetTo(*entriesArr)
    }

    /**
     * Clears the presentation info first, so the stack is rebuilt as a plain launch and the
     * profile check no longer sees the in-game types.
     */
    fun reset(skipOnboardingIntro: Boolean) {
        presentationInfo = null
        resetTo(*createBackstackEntries())
        getProfileIfNeeded(skipOnboardingIntro)
    }

    /**
     * Built once and reused. Panel and dimmer fade to transparent together, and finish() runs when
     * the fade ends.
     */
    private val dismissAnimator: AnimatorSet by lazy {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panel, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(dimmer, View.ALPHA, 0f))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish()
                }
            })
        }
    }
    /**
     * Lazy, because the object refers to members of the activity. It stores a copy of the insets,
     * because the Rect passed in could change later.
     */
    private val systemWindowInsetsChangedListener by lazy {
        object : RootFrameLayout.OnSystemWindowInsetsChangedListener {
            override fun onSystemWindowInsetsChanged(insets: Rect) {
                if (insets == lastSystemWindowInsets) return
                lastSystemWindowInsets = Rect(insets)
                updatePanelMargin()
                updateHeadSize()
            }
        }
    }

    /**
     * The isFinishing guard keeps the fade from being started on a finishing activity.
     */
    fun finishWithAnimation() {
        if (isFinishing) return

        hideKeyboard(this)
        dismissAnimator.start()
    }

    /**
     * Zero in landscape and on tablet-class screens. Otherwise the top entry computes it from the
     * root height and its top and bottom insets; with an empty stack it is 0.
     */
    internal val panelTopMargin: Int get() {
        val isLandscape = resources.isLandscape
        val isSortOfATablet = resources.isSortOfATablet
        return if (isLandscape || isSortOfATablet) 0
        else backStack.peek()?.panelTopMargin(this,
                root_layout.height,
                root_layout.systemWindowInsets.top,
                root_layout.systemWindowInsets.bottom)
            ?: 0
    }

    /**
     * Rounded 12dp corners appear only when the panel does not reach the top of the screen.
     */
    internal val headCornerRadius get() = if (panelTopMargin == 0) 0f else 12.getDp()

    /**
     * Always uses the authentication entry's head-height formula, whatever entry is on top.
     */
    val maxIconRainHeight get() =
        AuthenticationFragment.BackStackEntry.headHeight(
            root_layout.height, root_layout.systemWindowInsets.top, root_layout.systemWindowInsets.bottom)

    /**
     * The panel starts below panelTopMargin, so that margin is taken from the available height and
     * from the top inset. Example: height 1920, top inset 60, margin 200 gives 1720 and 0.
     */
    internal val headHeight get() =
            backStack.peek()?.headHeight(this,
                    root_layout.height - panelTopMargin,
                    (root_layout.systemWindowInsets.top - panelTopMargin).coerceAtLeast(0),
                    root_layout.systemWindowInsets.bottom)

    /**
     * Non-zero only in mobile landscape, where the top entry derives it from the root width and
     * the left and right insets.
     */
    internal val panelLeftMargin: Int
        get() = if (!resources.isMobileLandscape) {
            0
        } else {
            backStack.peek()?.panelLeftMargin(this,
                    root_layout.width,
                    root_layout.systemWindowInsets.left,
                    root_layout.systemWindowInsets.right)
                ?: 0
        }

    /**
     * Start and end insets are swapped in right-to-left layouts; headExtraWidth is then added for
     * the shadow.
     */
    val maxIconRainWidth get() =
        BackStack.Entry.defaultHeadWidth(root_layout.width,
            if (ViewCompat.getLayoutDirection(root_layout) == View.LAYOUT_DIRECTION_RTL)
                root_layout.systemWindowInsets.right else root_layout.systemWindowInsets.left,
            if (ViewCompat.getLayoutDirection(root_layout) == View.LAYOUT_DIRECTION_RTL)
                root_layout.systemWindowInsets.left else root_layout.systemWindowInsets.right) + headExtraWidth

    /**
     * Null with an empty stack. The panel margin already covers part of the left inset. Example: a
     * left inset of 100 with a margin of 300 gives 0, and with a margin of 40 gives 60. Start and
     * end then follow the layout direction.
     */
    internal val headWidth: Int? get() =
        backStack.peek()
            ?.let {
                val panelLeftMargin = panelLeftMargin
                val systemInsetLeft = (root_layout.systemWindowInsets.left - panelLeftMargin)
                    .coerceAtLeast(0)
                val systemInsetRight = root_layout.systemWindowInsets.right
                val isRtl = ViewCompat.getLayoutDirection(root_layout) == View.LAYOUT_DIRECTION_RTL
                val systemInsetStart = if (isRtl) systemInsetRight else systemInsetLeft
                val systemInsetEnd = if (isRtl) systemInsetLeft else systemInsetRight

                it.headWidth(this, root_layout.width - panelLeftMargin, systemInsetStart, systemInsetEnd) + headExtraWidth
            }

    private fun animatePanelAppearance() {
        // Waits for layout because margins and sizes depend on the root's measured size. The panel
        // begins one root height below and slides to 0 while the dimmer fades in.
        root_layout.afterLaidOut {
            panel.visibility = View.VISIBLE
            dimmer.visibility = View.VISIBLE
            updatePanelMargin()
            updateHeadSize()
            dimmer.alpha = 0f
            dimmer.animate().alpha(1f).start()
            panel.translationY = root_layout.height.toFloat()
            panel.animate().translationY(0f).start()
        }
    }

    private fun setupPanelHeight() {
        root_layout.afterLaidOut {
            panel.visibility = View.VISIBLE
            dimmer.visibility = View.VISIBLE
            updatePanelMargin()
            updateHeadSize()
        }
    }

    /**
     * Mobile landscape sets the left margin. Phone portrait sets the top margin and the corner
     * radius. Tablet-class screens in portrait change nothing.
     */
    internal fun updatePanelMargin() {
        if (resources.isMobileLandscape) {
            panel.getMarginLayoutParams()?.leftMargin = panelLeftMargin
            panel.requestLayout()
        } else if (!resources.isSortOfATablet) {

            panel.getMarginLayoutParams()?.topMargin = panelTopMargin
            headBackground.cornerRadius = headCornerRadius
            panel.requestLayout()
        }
    }

    /**
     * Mobile landscape sizes the head's width; other layouts size its height. With an empty stack
     * the size is left unchanged.
     */
    internal fun updateHeadSize() {
        if (resources.isMobileLandscape) {
            headWidth?.let {
                head.layoutParams.width = it
                head.requestLayout()
            }
        } else {
            headHeight?.let {
                head.layoutParams.height = it
                head.requestLayout()
            }
        }
    }

    private fun animatePanelChange() {
        // Passed to BackStack as the change callback. It waits for the panel's next layout before
        // retargeting the head background and animating panel and head to their new sizes.
        panel.afterLaidOut(PanelChangeAction(this))
    }

    override fun finish() {
        super.finish()
        // The window transition is turned off, so the only exit effect is the dismissAnimator
        // fade.
        overridePendingTransition(0, 0)
    }

    /**
     * Applies the configured locale. API 17 and later use a new configuration context; older
     * releases change the shared Resources in place. The result is wrapped for ViewPump inflation.
     * Before initialization the plain base context is attached.
     */
    override fun attachBaseContext(newBase: Context) {
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::attachBaseContext called!")
            super.attachBaseContext(newBase)
            return
        }

        val locale = SupercellId.sharedServices.configuration.locale
        val res = newBase.resources
        val localeConfiguration = Configuration(res.configuration)
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localeConfiguration.setLocale(locale)
            newBase.createConfigurationContext(localeConfiguration)
        } else {
            @Suppress("DEPRECATION")
            localeConfiguration.locale = locale
            @Suppress("DEPRECATION")
            res.updateConfiguration(localeConfiguration, res.displayMetrics)
            newBase
        }

        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }

    fun showPopupDialog(dialogFragment: BaseDialogFragment, tag: String = "popupDialog") {
        // Committing after the state is saved would throw, so the dialog is dropped with a warning
        // instead.
        if (supportFragmentManager.isStateSaved) {
            Log.w(javaClass.canonicalName, "Cannot show popup dialog because state is already saved")
            return
        }
        val ft = supportFragmentManager.beginTransaction()
        // Any dialog with the same tag is removed in the same transaction, so at most one dialog
        // per tag is shown.
        supportFragmentManager.findFragmentByTag(tag)?.let { ft.remove(it) }
        dialogFragment.show(ft, tag)
    }

    /**
     * Logs the full stack trace, then turns the exception into a NormalizedError for the dialog.
     */
    fun showErrorMessagePopup(error: Exception, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        Log.w("SCID", "Showing error message caused by: ${Log.getStackTraceString(error)}")
        showErrorMessagePopup(NormalizedError.from(error), dismissListener)
    }

    fun showErrorMessagePopup(error: String, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        showErrorMessagePopup(NormalizedError.parse(error), dismissListener)
    }

    private fun showErrorMessagePopup(error: NormalizedError, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        showPopupDialog(ErrorDialogFragment.newInstance(error).apply {
            setOnDismissListener(dismissListener)
        }, tag = "errorDialog")
    }

    /**
     * Shares the errorDialog tag, so it replaces a showing error dialog and an error dialog
     * replaces it.
     */
    fun showMessagePopup(titleKey: String, textKey: String, buttonKey: String, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        showPopupDialog(InfoTextAndButtonDialogFragment.newInstance(
            titleKey,
            textKey,
            buttonKey
        ).apply { setOnDismissListener(dismissListener) }, tag = "errorDialog")
    }

    fun showDonateConfirmPopup(game: String, friend: String, analyticsName: String, okCallback: () -> Unit) {
        // The title key embeds the game string, and the friend name fills the "friend" placeholder
        // in the title.
        showPopupDialog(ConfirmDialogFragment.Builder(
            titleKey = "account_friend_profile_dialog_donate_${game}_confirmation_heading",
            okButtonKey = "account_friend_profile_dialog_donate_confirmation_ok",
            cancelButtonKey = "account_friend_profile_dialog_donate_confirmation_cancel")
            .titleReplacement("friend" to friend)
            .build()
            .apply { setOnConfirmListener(DonateConfirmAction(analyticsName, okCallback)) })
    }

    fun showCustomViewPopup(@LayoutRes customView: Int,
                            titleKey: String,
                            textKey: String,
                            buttonKey: String,
                            onViewCreatedListener: ((CustomDialogFragment, View) -> Unit)? = null,
                            onButtonClickListener: (() -> Unit)? = null,
                            dismissListener: ((BaseDialogFragment) -> Unit)? = null)
    : CustomDialogFragment {
        // Shown with the default popupDialog tag. The dialog is returned so the caller keeps a
        // handle to it.
        val dialog = CustomDialogFragment.newInstance(customView, titleKey, textKey, buttonKey).apply {
            setOnViewCreatedListener(onViewCreatedListener)
            setOnButtonClickListener(onButtonClickListener)
            setOnDismissListener(dismissListener)
        }
        showPopupDialog(dialog)

        return dialog
    }

    /**
     * Registering the same listener twice leaves a single entry.
     */
    fun registerDialogDismissListener(listener: DialogDismissListener) {
        dialogDismissListeners[listener] = 0
    }

    fun unregisterDialogDismissListener(listener: DialogDismissListener) {
        if (dialogDismissListeners.containsKey(listener)) {
            dialogDismissListeners.remove(listener)
        }
    }

    /**
     * Every registered listener that is still reachable is notified; the order is not defined.
     */
    fun infoDialogDismissed(dialog: BaseDialogFragment) {
        for ((listener, _) in dialogDismissListeners) {
            listener.dialogDismissed(dialog)
        }
    }

    fun registerImageCroppedListener(listener: ImageCroppedListener) {
        imageCroppedListeners[listener] = 0
    }

    fun unregisterImageCroppedListener(listener: ImageCroppedListener) {
        if (imageCroppedListeners.containsKey(listener)) {
            imageCroppedListeners.remove(listener)
        }
    }

    fun imageCropped(bitmap: Bitmap) {
        for ((listener, _) in imageCroppedListeners) {
            listener.imageCropped(bitmap)
        }
    }
}

/**
 * OR-ing the FULLSCREEN bit leaves the flags unchanged only when the bit is already set. With
 * FULLSCREEN as 0x400, flags 0x500 pass and 0x100 do not.
 */
internal fun Activity.isFullscreen(): Boolean = window.attributes.run {
    (this.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN) == this.flags
}

// isFullscreen() in the other call forms used across the screens.
@JvmName("isFullscreenOf") internal fun isFullscreen(activity: Activity) = activity.isFullscreen()
internal val Activity.isFullscreen @JvmName("fullscreen") get() = isFullscreen()

/**
 * Null when the fragment is detached or hosted by a different activity.
 */
internal val Fragment.mainActivity: MainActivity?
    get() = activity as? MainActivity

@JvmName("mainActivityOf") internal fun getMainActivity(fragment: Fragment) = fragment.mainActivity
@JvmName("fragmentMainActivity") internal fun Fragment.getMainActivity() = mainActivity

internal val Resources.isSortOfATablet
    get() = getBoolean(R.bool.isSortOfATablet)

internal val Resources.isLandscape
    get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * True only for a landscape screen that the isSortOfATablet resource does not mark as
 * tablet-class.
 */
internal val Resources.isMobileLandscape
    get() = isLandscape && isSortOfATablet.not()

internal val Resources.isSmallScreen
    get() = getBoolean(R.bool.isSmallScreen)

// The Resources properties above in the call forms used across the screens.
@JvmName("sortOfATablet") internal fun Resources.isSortOfATablet() = isSortOfATablet
@JvmName("mobileLandscape") internal fun Resources.isMobileLandscape() = isMobileLandscape
@JvmName("mobileLandscapeOf") internal fun isMobileLandscape(resources: Resources) = resources.isMobileLandscape
@JvmName("smallScreen") internal fun Resources.isSmallScreen() = isSmallScreen
@JvmName("smallScreenOf") internal fun isSmallScreen(resources: Resources) = resources.isSmallScreen

/**
 * True for the presentation types that open an in-game screen directly.
 */
internal val MainActivity.ingameForcedView: Boolean
    get() = presentationInfo is PresentationInfo.InviteToPlay
            || presentationInfo == PresentationInfo.AddFriends
            || presentationInfo == PresentationInfo.FriendRequests
            || presentationInfo is PresentationInfo.Chat

/**
 * Guest mode needs the guest setting, a game account token and no current account.
 */
internal val MainActivity.guestAccountView: Boolean
    get() = SupercellId.sharedServices.configuration.run {
        guestAccountEnabled && hasGameAccountToken
    } && SupercellId.sharedServices.currentAccount == null

@JvmName("hideKeyboardOf") internal fun hideKeyboard(activity: Activity?) = activity?.hideKeyboard()

/**
 * Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
 */
internal fun Activity.hideKeyboard() {
    val controller = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    controller.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
}

@JvmName("openUrlOf") internal fun openUrl(activity: Activity, url: String) = activity.openUrl(url)

internal fun Activity.openUrl(url: String) {
    // A link the SDK consumes closes the UI. Any other link opens with ACTION_VIEW.
    // EXTRA_APPLICATION_ID lets the browser reuse its window for this app. When no app handles the
    // link, it is ignored.
    if (SupercellId.consumeLink(url)) {
        SupercellId.dismiss()
    } else {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}

/**
 * Reads both duration scales with a default of 1; Settings.System is used before API 17.
 * Animations count as off when either scale is 0.
 */
internal val Context.areSystemAnimationsEnabled: Boolean
    get() {
        var animatorDuration = 1f
        var transitionDuration = 1f

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            animatorDuration = Settings.Global.getFloat(
                contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
            transitionDuration = Settings.Global.getFloat(
                contentResolver,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                1f
            )
        } else {
            @Suppress("DEPRECATION") run {
                animatorDuration = Settings.System.getFloat(
                    contentResolver,
                    Settings.System.ANIMATOR_DURATION_SCALE,
                    1f
                )
                transitionDuration = Settings.System.getFloat(
                    contentResolver,
                    Settings.System.TRANSITION_ANIMATION_SCALE,
                    1f
                )
            }
        }

        return animatorDuration != 0f && transitionDuration != 0f
    }
