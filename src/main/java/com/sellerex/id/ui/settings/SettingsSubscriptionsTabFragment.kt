/*
 * Shows the user's marketing subscription settings: one general email-marketing switch and one
 * checkbox row per marketing scope, with a ViewAnimator switching between loading, error and
 * content panes. The state lives in `subscriptions` and `error`; `getSettings` fills one of them
 * and `updateSettings` renders the panes from both. Clicks go through `setSettings` or
 * `setScopeSettings`, which hand the API call to a `SwitchMapper` with a delay. The mappers'
 * success callbacks update the cache and the views. Their fail callbacks redraw the views from the
 * cached `subscriptions` and show an error popup. A view counts as a scope row only while its tag
 * holds an `IdSubscriptions.Scope`.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator

class SettingsSubscriptionsTabFragment : ViewPagerPageFragment() {
    /**
     * Last settings received from the server, or null until the first load succeeds. It is also
     * the baseline that both rollback methods restore the views to.
     */
    private var subscriptions: IdSubscriptions? = null
    /**
     * Set only by a failed `getSettings`. It is shown only while `subscriptions` is null, because
     * `updateSettings` checks `subscriptions` first.
     */
    private var error: NormalizedError? = null

    /**
     * Mapper for the general switch: on success it replaces the whole cache and re-renders, and on
     * failure it resets the switch and row states to the cached values.
     */
    private val setSettingsSwitchMapper: SwitchMapper<IdSubscriptions> = SwitchMapper(
            onSuccess = {
                subscriptions = it
                updateSettings()
            },
            onFail = {
                rollbackSettings()
                getMainActivity()?.showErrorMessagePopup(it)
            }
    )

    /**
     * Holds one mapper per scope id, filled lazily by `getSetScopeSettingsSwitchMapper`, so
     * changes to different scopes go through separate mappers.
     */
    private val setScopeSettingsSwitchMappers: MutableMap<String, SwitchMapper<IdSubscriptions.Scope>> = mutableMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_subscriptions_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops the view hierarchy's saved-state restore from reaching the animator, so the
        // visible pane is chosen only by `updateSettings`.
        requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).isSaveFromParentEnabled = false
        requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnClickListener {
            // This is read inside the click listener, so it is already the toggled value.
            val isChecked = requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked

            SupercellId.sharedServices.analytics.trackEvent(
                    category = "Subscriptions",
                    action = "click",
                    label = "Accept marketing",
                    value = if (isChecked) 1L else 0L
            )
            setSettings(isChecked)
        }

        // If the fragment instance outlives its view, `subscriptions` may already be cached; the
        // cache is then rendered and no reload is made.
        updateSettings()
        if (subscriptions == null) {
            getSettings()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Subscriptions")
    }

    /**
     * Picks the content pane if settings are cached, the error pane if only an error is set, and
     * the loading pane otherwise. Scope rows are reused by position. For example, with 3 existing
     * rows and 2 scopes returned, rows 0 and 1 are rewritten and row 2 is removed; with 4 scopes,
     * rows 0 to 2 are rewritten and one new row is inflated.
     */
    internal fun updateSettings() {
        // This runs from async callbacks, which can arrive after the view has been destroyed.
        if (view == null) return
        val settings = subscriptions
        // Local copies let the nullable properties smart-cast in the branches below.
        val error = error

        if (settings != null) {
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).apply {
                isChecked = settings.hasEmailMarketingPermission
            }

            val existingScopeViews = findScopeViews()
            settings.marketingScopeConsents.forEachIndexed { index, scope ->
                val view = if (index in existingScopeViews.indices) {
                    updateScopeView(existingScopeViews[index], scope)
                } else {
                    updateScopeView(newScopeView(), scope)
                }
                view.findViewById<TextView>(R.id.titleTextView).apply {
                    // Scope rows stay disabled while the general permission is off.
                    isEnabled = settings.hasEmailMarketingPermission
                }
                view.findViewById<Checkbox>(R.id.consentCheckBox).apply {
                    isEnabled = settings.hasEmailMarketingPermission
                }
            }

            // `drop(size)` leaves only the rows beyond the new scope count.
            for (unnecessaryView in existingScopeViews.drop(settings.marketingScopeConsents.size)) {
                requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).removeView(unnecessaryView)
            }

            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).setCurrentView(
                    requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
            )
        } else if (error != null) {
            requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView).apply {
                setTextKey(error.textKey)
            }

            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).setCurrentView(
                    requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView)
            )
        } else {
            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).setCurrentView(
                    requireView().findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer)
            )
        }
    }

    /**
     * Only children tagged with a `Scope` are returned, in their child order.
     */
    private fun findScopeViews(): List<View> {
        return requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
                .let { container -> (0 until container.childCount).map { container.getChildAt(it) } }
                .filter { it.tag is IdSubscriptions.Scope }
    }

    /**
     * The row is inflated with the container as parent for layout params, without attaching it,
     * and then appended, so new rows follow the existing ones.
     */
    private fun newScopeView(): View {
        val view = LayoutInflater.from(context).inflate(
                R.layout.fragment_settings_list_item_subscription,
                requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer),
                false
        )
        requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).addView(view)
        return view
    }

    private fun updateScopeView(view: View, scope: IdSubscriptions.Scope): View {
        // The tag marks the view as a scope row for `findScopeViews` and for the id lookups in the
        // update and rollback methods.
        view.tag = scope
        view.findViewById<TextView>(R.id.titleTextView).apply {
            text = scope.localizedName
        }
        view.findViewById<Checkbox>(R.id.consentCheckBox).apply {
            isChecked = scope.hasConsent
        }
        // The listener is replaced on every update, so it captures the scope id of the latest
        // render.
        view.findViewById<Checkbox>(R.id.consentCheckBox).setOnClickListener {
            val checkBoxIsChecked = view.findViewById<Checkbox>(R.id.consentCheckBox).isChecked
            setScopeSettings(scopeId = scope.id, scopeConsent = checkBoxIsChecked)

            SupercellId.sharedServices.analytics.trackEvent(
                    category = "Subscriptions",
                    action = "click",
                    label = "Marketing scope consent: ${scope.id}",
                    value = if (checkBoxIsChecked) 1L else 0L
            )
        }
        return view
    }

    private fun getSettings() {
        // Clears any earlier error so that the render in `always` reflects only this request's
        // outcome.
        error = null
        SupercellId.sharedServices.ingameSettingsApi.getSettings().subscribeUiWith(
                this,
                success = { _, it -> subscriptions = it },
                fail = { _, it -> error = NormalizedError.from(it) },
                always = { updateSettings() }
        )
    }

    private fun setSettings(hasEmailMarketingPermission: Boolean) {
        if (view == null) return
        // Row enabled states change at once, before the server replies; `rollbackSettings` reverts
        // them on failure.
        for (scopeView in findScopeViews()) {
            scopeView.findViewById<TextView>(R.id.titleTextView).apply {
                isEnabled = hasEmailMarketingPermission
            }
            scopeView.findViewById<Checkbox>(R.id.consentCheckBox).apply {
                isEnabled = hasEmailMarketingPermission
            }
        }
        // The request is built inside the lambda and passed to the mapper with the delay; its
        // result arrives through the mapper's callbacks.
        setSettingsSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.ingameSettingsApi.setSettings(hasEmailMarketingPermission)
        }
    }

    private fun rollbackSettings() {
        if (view == null) return
        // Does nothing when nothing is cached, because there is no confirmed value to restore.
        subscriptions?.let { settings ->
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).apply {
                isChecked = settings.hasEmailMarketingPermission
            }
            for (scopeView in findScopeViews()) {
                scopeView.findViewById<TextView>(R.id.titleTextView).apply {
                    isEnabled = settings.hasEmailMarketingPermission
                }
                scopeView.findViewById<Checkbox>(R.id.consentCheckBox).apply {
                    isEnabled = settings.hasEmailMarketingPermission
                }
            }
        }
    }

    internal fun setScopeSettings(scopeId: String, scopeConsent: Boolean) {
        // Each scope id gets its own mapper, so a change to one scope is not tied to another
        // scope's pending request.
        getSetScopeSettingsSwitchMapper(scopeId).delayedNext(DEBOUNCE_DELAY) {
            SupercellId.sharedServices.ingameSettingsApi.setScopeSettings(
                    scopeId = scopeId,
                    scopeConsent = scopeConsent
            )
        }
    }

    private fun getSetScopeSettingsSwitchMapper(scopeId: String): SwitchMapper<IdSubscriptions.Scope> {
        // The first call for an id creates and stores the mapper, and later calls reuse it.
        return setScopeSettingsSwitchMappers.getOrPut(scopeId) {
            SwitchMapper(
                    onSuccess = { scope ->
                        updateScopeSettings(scope)
                    },
                    onFail = {
                        rollbackScopeSettings(scopeId)
                        getMainActivity()?.showErrorMessagePopup(it)
                    }
            )
        }
    }

    private fun updateScopeSettings(scope: IdSubscriptions.Scope) {
        // Only the matching scope's `hasConsent` changes. For example, [a:true, b:false] with a
        // returned b:true becomes [a:true, b:true]. If the cache is null, the safe call skips the
        // copy and its arguments, so `!!` is never evaluated on null.
        subscriptions = subscriptions?.copy(
                marketingScopeConsents = subscriptions!!.marketingScopeConsents.map {
                    // Update only elements affected by the change
                    if (it.id == scope.id) {
                        it.copy(hasConsent = scope.hasConsent)
                    } else it
                }
        )

        // The cache is updated even when the view is gone, so a later `updateSettings` shows the
        // confirmed value.
        if (view == null) return

        // Finds the first row tagged with the same scope id and redraws it from the returned
        // scope, including its localized name.
        view?.findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
                ?.let { container -> (0 until container.childCount).map { container.getChildAt(it) } }
                ?.filter { it.tag is IdSubscriptions.Scope && (it.tag as IdSubscriptions.Scope).id == scope.id }
                ?.firstOrNull()?.apply {
                    updateScopeView(this, scope)
                }
    }

    /**
     * On failure the cache is untouched, so redrawing the matching row from the cached scope puts
     * its checkbox back to the last confirmed value.
     */
    private fun rollbackScopeSettings(scopeId: String) {
        if (view == null) return
        subscriptions?.let { settings ->
            settings.marketingScopeConsents.firstOrNull {
                it.id == scopeId
            }?.let { scope ->
                view?.findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
                        ?.let { container -> (0 until container.childCount).map { container.getChildAt(it) } }
                        ?.filter { it.tag is IdSubscriptions.Scope && (it.tag as IdSubscriptions.Scope).id == scope.id }
                        ?.firstOrNull()?.apply {
                            updateScopeView(this, scope)
                        }
            }
        }
    }

    companion object {
        /**
         * The delay passed to every `delayedNext` call in this fragment.
         */
        private const val DEBOUNCE_DELAY = 500L
    }
}
