/*
 * Runs the onboarding pager, taking its settings from the parcelable back stack entry: the
 * profile, the entries to restore at the end, and the flags for skipping the intro and showing the
 * invite page. The page list is built lazily from those flags. onActivityCreated then jumps past
 * the pages the profile already covers. Pages advance through moveToNext, which on the last page
 * resets the activity to the stored entries, or to the profile screen if none were stored.
 * initialName is resolved once, when the fragment is constructed.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.KParcelable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class OnboardingFlowFragment : FlowFragment() {
    data class BackStackEntry(
            val profile: IdProfile,
            val backStackEntries: List<BackStack.Entry>,
            val skipIntro: Boolean,
            val showInviteFriends: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {

        /**
         * Reads the fields in the order writeToParcel writes them: the profile, the entry list,
         * then the two flags as bytes, where any nonzero byte is true. The profile is asserted
         * non-null, so a parcel without one throws.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable<IdProfile>(IdProfile::class.java.classLoader)!!,
                ArrayList<BackStack.Entry>().also { parcel.readList(it, BackStack.Entry::class.java.classLoader) },
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte())

        override val bodyFragmentClass: Class<out BaseFragment> = OnboardingFlowFragment::class.java
        override val slideOnEnter: Boolean = false

        /**
         * The add-friends key is null when the invite page is left out, so the head matches the
         * page list built below.
         */
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance(
                    "onboarding_top_area_nickname",
                    "onboarding_top_area_avatar",
                    if (showInviteFriends) "onboarding_top_area_add_friends" else null,
                    false)
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return true
        }

        /**
         * The write order must match the Parcel constructor; changing one without the other
         * misreads the entry.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeList(backStackEntries)
            dest.writeByte(if (skipIntro) 1 else 0)
            dest.writeByte(if (showInviteFriends) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    // The invite friends page is only part of the flow when the entry asks for it
    override val fragments: Array<() -> FlowPageFragment> by lazy {
        // Each lambda makes a fresh page. The optional lambda becomes null and is filtered out, so
        // the array holds three or four pages.
        arrayOf<(() -> FlowPageFragment)?>(
                {OnboardingIntroPageFragment()},
                {OnboardingNicknamePageFragment()},
                {OnboardingProfileImagePageFragment()},
                takeIf{showInviteFriends == true}?.let{{OnboardingInviteFriendsPageFragment()}}
        ).filterNotNull().toTypedArray()
    }

    /**
     * These getters read the current back stack entry on every call and yield null when there is
     * none; an entry of another type makes the cast throw.
     */
    private val profile: IdProfile?
        get() = (backStackEntry() as BackStackEntry?)?.profile

    private val backStackEntries: List<BackStack.Entry>?
        get() = (backStackEntry() as BackStackEntry?)?.backStackEntries

    private val skipOnboardingIntro: Boolean?
        get() = (backStackEntry() as BackStackEntry?)?.skipIntro

    private val showInviteFriends: Boolean?
        get() = (backStackEntry() as BackStackEntry?)?.showInviteFriends

    val avatar: String?
        get() = profile?.avatarImage

    /**
     * A non-empty profile name is wrapped in an already completed deferred; otherwise the
     * validated game nickname is requested from the shared services.
     */
    val initialName: Deferred<String?> = profile?.name?.takeIf {it.isNotEmpty()}?.let{CompletableDeferred(it)} ?: SupercellId.sharedServices.getValidatedGameAccountNickname()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With a name already set, the flow starts at index 2, the profile image page, skipping
        // the intro and nickname; otherwise skipIntro starts it at index 1, the nickname page.
        if (profile?.name.isNullOrEmpty().not()) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 2
        } else if (skipOnboardingIntro == true) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    override fun moveToNext() {
        val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
        // The last index is 3 with the invite page and 2 without; finishing there falls back to a
        // single profile entry when no entries were stored.
        if (flowPager.currentItem == fragments.size - 1) {
            getMainActivity(this)?.resetTo(*(backStackEntries ?: listOf(ProfileFragment.BackStackEntry())).toTypedArray())
        } else {
            super.moveToNext()
        }
    }
}
