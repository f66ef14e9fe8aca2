/*
 * Base for onboarding pages, exposing the parent flow fragment and its initial name and avatar;
 * each is null when the parent is some other fragment.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment
import kotlinx.coroutines.Deferred

internal abstract class OnboardingFlowPageFragment : FlowPageFragment() {
    open val onboardingFlowFragment: OnboardingFlowFragment?
        get() = parentFragment as? OnboardingFlowFragment

    val initialName: Deferred<String?>?
        get() = onboardingFlowFragment?.initialName

    val avatar: String?
        get() = onboardingFlowFragment?.avatar
}
