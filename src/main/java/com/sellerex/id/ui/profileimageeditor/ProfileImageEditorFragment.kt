/*
 * Lets the user change their profile image, either by combining an avatar from one horizontal list
 * with a background from another or by uploading a custom image through CustomProfileImageManager.
 * Two properties hold the state: profileState follows the stored profile through a subscription
 * that lasts from onStart to onStop, and updatedState holds the unsaved edit. The save button and
 * the leave-with-changes checks compare these two properties. setupImage redraws the preview and
 * locks or unlocks the two lists for whichever image is active. Save, cancel and back all end in
 * saveChanges, discardChanges or a save-changes dialog. The preview and the upload buttons may sit
 * in this fragment's layout or in the landscape HeadFragment, so the lookups try both.
 */
package com.sellerex.id.ui.profileimageeditor

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.customprofileimage.CustomProfileImageListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageManager
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.canTakePhotos
import com.sellerex.id.util.getDp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setCompoundDrawableStart
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarEditView
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

/**
 * Also acts as the upload listener that it hands to CustomProfileImageManager, which reports
 * finished uploads through onCustomProfileImageUploadSucceeded.
 */
class ProfileImageEditorFragment : BaseFragment(), CustomProfileImageListener {

    /**
     * Baseline image taken from the stored profile. Both the save button and the back handling
     * compare updatedState against it.
     */
    private var profileState: MyProfileImage? = null
        set(value) {
            val oldValue = field
            field = value

            // Every assignment redraws the save button through requireView(), so this property
            // must only be set while the fragment has a view.
            updateChangedStatus()
            // Replacing an image that is still under review cancels its upload, so assigning
            // anything else here, null included, drops the previous pending upload.
            if (oldValue is MyProfileImage.UnderReviewImage &&
                (value as? MyProfileImage.UnderReviewImage)?.id != oldValue.id) {
                // Example: going from an under-review image with id A to another under-review
                // image with id A keeps that upload, while going to id B, to an Avatar or to null
                // cancels A.
                SupercellId.sharedServices.profile.cancelProfileImageUpload(oldValue.id)
            }
        }

    /**
     * Pending, unsaved choice, where null means no edit. Unlike profileState, its setter does not
     * compare ids: any previous under-review value is cancelled on every assignment.
     */
    private var updatedState: MyProfileImage? = null
        set(value) {
            val oldValue = field
            field = value

            updateChangedStatus()
            if (oldValue is MyProfileImage.UnderReviewImage) {
                SupercellId.sharedServices.profile.cancelProfileImageUpload(oldValue.id)
            }
        }

    /**
     * Null whenever the image that takes precedence is not an Avatar. For example, with an
     * uploaded image pending, this is null even if the stored profile is an avatar, and the
     * background callback then does nothing.
     */
    private val avatarElements: Pair<String, AvatarBackground>?
        get() {
            val updatedSnapshot = updatedState
            // A pending change takes precedence over the stored profile image
            return (if (updatedSnapshot != null) (updatedSnapshot as? MyProfileImage.Avatar)?.avatarImage
                    else (profileState as? MyProfileImage.Avatar)?.avatarImage)
                    ?.let { avatar ->
                        AvatarElements.extract(avatar).run { name to background }
                    }
        }

    /**
     * Profile callback that onStart registers. It is ignored once the fragment is detached or when
     * the profile has no image. The preview is redrawn only while no edit is pending, so incoming
     * data never overwrites the user's choice, yet profileState always follows the stored profile.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { profileData ->
        if (isAdded) {
            profileData?.profile?.image?.also { image ->
                if (updatedState == null) {
                    setupImage(image)
                }
                profileState = image
            }
        }
    }

    /**
     * Set in onViewCreated. setupImage and the select helpers write their selectedPosition, so
     * those helpers can only run after the view has been created.
     */
    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager

    private lateinit var avatarImageAdapter: AvatarImageAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager

    /**
     * Built on first use in onCreate, with this fragment as both host and listener. register there
     * and unregister in onDestroy bracket its lifetime.
     */
    private val customProfileImageManager by lazy { CustomProfileImageManager(this, this) }

    /**
     * Back-stack entry that puts this editor in the body slot and picks the head and navigation
     * fragments by layout. On a mobile landscape layout it uses HeadFragment and
     * LandscapeNavigationFragment, and elsewhere the narrow logged-in head and NavigationFragment.
     */
    class BackStackEntry : BackStack.Entry, KParcelable {
        constructor() : super()
        /**
         * Reads nothing from the parcel, which matches the empty writeToParcel.
         */
        constructor(parcel: Parcel) : this()

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = !mainActivity.resources.isMobileLandscape
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = if (mainActivity.resources.isMobileLandscape) {
            HeadFragment::class.java
        } else {
            LoggedInNarrowHeadFragment::class.java
        }
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> = if (mainActivity.resources.isMobileLandscape) {
            LandscapeNavigationFragment::class.java
        } else {
            NavigationFragment::class.java
        }
        /**
         * Always the fixed narrow height plus the top inset; the content height and the bottom
         * inset are ignored.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int = HeadFragments.narrowHeight.roundToInt() + topInset

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int = headWidth(contentAreaWidth, startInset, endInset)

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileImageEditorFragment::class.java
        override val slideOnEnter: Boolean = true

        // The entry has no state of its own to write
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            private val HEAD_WIDTH_MIN: Float get() = getDp(175)
            private val HEAD_WIDTH_MAX: Float get() = getDp(280)
            private val BODY_WIDTH_MIN: Float get() = getDp(320)

            /**
             * Leaves at least BODY_WIDTH_MIN for the body and clamps the head between the two
             * limits. Example with dp equal to pixels: area 700, start inset 20, end inset 0 gives
             * 700-20-0-320=360, which is clamped to 280, so the result is 20+280=300.
             */
            fun headWidth(contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
                val headWidth = contentAreaWidth - startInset - endInset - BODY_WIDTH_MIN
                return startInset + headWidth.coerceIn(HEAD_WIDTH_MIN, HEAD_WIDTH_MAX).roundToInt()
            }

            @JvmField val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Head used on a mobile landscape layout. Its layout carries the head_ versions of the preview
     * and the upload and cancel buttons that the editor's lookups fall back to.
     */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_profile_image_editor_head, container, false)
    }

    internal class NavigationFragment : BackNavigationFragment() {
        /**
         * Same decision as the editor's own handleBackAction. The analytics value is 1 when an
         * unsaved change differs from profileState and 0 otherwise. Nothing happens if no editor
         * is found in the body slot.
         */
        override fun handleBackAction(view: View) {
            profileImageEditorFragment?.run {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (updatedState != null && updatedState != profileState) 1 else 0)
                if (updatedState != null && updatedState != profileState) {
                    openSaveChangesDialog()
                } else {
                    getMainActivity()?.backAction()
                }
            }
        }

        /**
         * Searches the fragments in the same manager whose container is R.id.body and returns the
         * first one that is this editor, or null.
         */
        private val profileImageEditorFragment: ProfileImageEditorFragment? get() = fragmentManager?.fragments?.filter { it.id == R.id.body }?.mapNotNull { it as? ProfileImageEditorFragment }?.firstOrNull()

        companion object {
            @JvmField val sharedElements: Set<Int> = setOf(
                R.id.navigation_back_button,
                R.id.navigation_close_button
            )
        }
    }

    /**
     * Handles back exactly like NavigationFragment; only its shared-element set differs, holding
     * just the back button.
     */
    class LandscapeNavigationFragment : LandscapeBackNavigationFragment() {
        override fun handleBackAction(view: View) {
            profileImageEditorFragment?.run {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (updatedState != null && updatedState != profileState) 1 else 0)
                if (updatedState != null && updatedState != profileState) {
                    openSaveChangesDialog()
                } else {
                    getMainActivity()?.backAction()
                }
            }
        }

        private val profileImageEditorFragment: ProfileImageEditorFragment? get() = fragmentManager?.fragments?.filter { it.id == R.id.body }?.mapNotNull { it as? ProfileImageEditorFragment }?.firstOrNull()

        companion object {
            @JvmField val sharedElements: Set<Int> = setOf(R.id.navigation_back_button)
        }
    }

    /**
     * Needs the upload flag. When it is on, uploads are offered if the profile reports no young
     * player accounts, or else if the young-player flag is also on. With no profile loaded, the
     * comparison with false fails, so only the second flag decides.
     */
    private val showCustomProfileImageButton: Boolean
        get() {
            return if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ALLOW_UPLOADING_PROFILE_IMAGES)) {
                // Profiles with young player accounts connected depend on a separate flag
                SupercellId.sharedServices.profile.state?.profile?.hasYoungPlayerAccountsConnected == false ||
                        SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED)
            } else {
                false
            }
        }

    /**
     * Tries this fragment's view first and falls back to the head_ variant inside the HeadFragment
     * at R.id.head; it is null when neither exists. The cancel button and preview lookups below
     * follow the same pattern.
     */
    private val uploadCustomImageButton: View? get() {
        return requireView().findViewById(R.id.upload_custom_image_button)
                ?: fragmentManager?.fragments?.filter { it.id == R.id.head }?.mapNotNull { it as? HeadFragment }?.firstOrNull()?.view?.findViewById(R.id.head_upload_custom_image_button)
    }

    private val cancelCustomImageButton: View? get() {
        return requireView().findViewById(R.id.cancel_custom_image_button)
                ?: fragmentManager?.fragments?.filter { it.id == R.id.head }?.mapNotNull { it as? HeadFragment }?.firstOrNull()?.view?.findViewById(R.id.head_cancel_custom_image_button)
    }

    private val profileImage: MyAvatarEditView? get() {
        return requireView().findViewById(R.id.profile_image)
                ?: fragmentManager?.fragments?.filter { it.id == R.id.head }?.mapNotNull { it as? HeadFragment }?.firstOrNull()?.view?.findViewById(R.id.head_profile_image)
    }

    /**
     * Scroll distance over which the toolbar background fades in.
     */
    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once per instance and paired with unregister in onDestroy.
        customProfileImageManager.register()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_profile_image_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleSubPageTabButton(
            view = requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
            titleKey = "account_profile_wizard_edit_profile_pic"
        )

        cancelCustomImageButton?.apply {
            // Starts hidden; setupImage shows it only for an image that is under review.
            visibility = View.GONE
            setOnClickListener {
                getMainActivity()?.run {
                    showPopupDialog(
                        DecisionDialogFragment.Builder(
                            titleKey = "account_profile_wizard_cancel_review_heading",
                            okButtonKey = "account_profile_wizard_cancel_review_btn_ok",
                            cancelButtonKey = "account_profile_wizard_cancel_review_btn_cancel"
                        ).textKey("account_profile_wizard_cancel_review_description").build().apply {
                            // Handles two cases. If the pending edit is an under-review upload,
                            // the preview goes back to the stored image and clearing updatedState
                            // cancels the upload. If there is no edit and the stored image itself
                            // is under review, clearing profileState cancels that upload through
                            // its setter, and the preview is not redrawn in that case.
                            onDecisionListener = { _, decision ->
                                when (decision) {
                                    Decision.POSITIVE -> {
                                        val updatedStateSnapshot = updatedState
                                        val profileStateSnapshot = profileState
                                        if (updatedStateSnapshot is MyProfileImage.UnderReviewImage) {
                                            setupImage(profileStateSnapshot ?: MyProfileImage.Empty)
                                            updatedState = null
                                        } else if (updatedStateSnapshot == null && profileStateSnapshot is MyProfileImage.UnderReviewImage) {
                                            profileState = null
                                        }
                                    }
                                    else -> Unit
                                }
                            }
                        }
                    )
                }
            }
        }

        uploadCustomImageButton?.apply {
            visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
            setOnClickListener {
                // Does nothing while the profile state is still unloaded.
                SupercellId.sharedServices.profile.state?.profile?.let { profileData ->
                    if (!profileData.allowImageChange) {
                        getMainActivity()?.showErrorMessagePopup("profile_image_change_unavailable")
                        return@setOnClickListener
                    }

                    // Bottom sheet offering camera, gallery or cancel. Each choice closes the
                    // sheet after handing off to the manager.
                    BottomSheetDialog(requireContext()).also { dialog ->
                        dialog.setContentView(R.layout.dialog_profile_custom_image_chooser)
                        val takePhotoButton = dialog.findViewById<TextView>(R.id.take)
                        val chooseImageButton = dialog.findViewById<TextView>(R.id.choose)
                        val cancelButton = dialog.findViewById<TextView>(R.id.cancel)

                        // The camera row is hidden on devices that cannot take photos.
                        takePhotoButton?.visibility =
                            if (requireContext().canTakePhotos) View.VISIBLE else View.GONE
                        takePhotoButton?.setCompoundDrawableStart(
                            PathDrawable.newPhotoCamera(requireContext()),
                            null
                        )
                        takePhotoButton?.setOnClickListener {
                            customProfileImageManager.captureImage(requireContext())
                            dialog.dismiss()
                        }
                        chooseImageButton?.setCompoundDrawableStart(
                            PathDrawable.newCollections(requireContext()),
                            null
                        )
                        chooseImageButton?.setOnClickListener {
                            customProfileImageManager.chooseImage()
                            dialog.dismiss()
                        }
                        cancelButton?.setCompoundDrawableStart(
                            PathDrawable.newClose(requireContext()),
                            null
                        )
                        cancelButton?.setOnClickListener {
                            dialog.dismiss()
                        }
                        // Opens fully expanded so that every row is visible without dragging.
                        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        dialog.show()
                    }
                }
            }
        }

        // Always navigates back. discardChanges resets only uploaded images, and an avatar edit is
        // simply left behind with the screen.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Cancel", if (updatedState != null && updatedState != profileState) 1 else 0)
            discardChanges()
            getMainActivity()?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Save", if (updatedState != null && updatedState != profileState) 1 else 0)
            // When nothing differs from profileState, the user just leaves and no request is sent.
            if (updatedState != null && updatedState != profileState) {
                saveChanges()
            } else {
                getMainActivity()?.backAction()
            }
        }

        avatarBackgroundAdapter = AvatarBackgroundAdapter(view.context) { avatarBackground, animation ->
            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).run {
                // The list is suppressed while a custom image is shown, so taps are ignored then.
                if (isLayoutSuppressed) {
                    return@AvatarBackgroundAdapter
                }
                // Keeps the current avatar name and swaps only the background, animating just the
                // background. With no avatar shown there is no name to keep, so the tap is
                // dropped.
                avatarElements?.apply {
                    updatedState = MyProfileImage.Avatar(
                        AvatarElements(
                            first,
                            avatarBackground
                        ).avatarString
                    )
                    updateProfileAvatar(first, avatarBackground, AvatarEditView.Animation.NONE, animation)
                }
            }
        }.apply {
            // The select helpers index into these same ProfileUtil lists, so the adapter positions
            // line up with those indexes.
            data = ProfileUtil.getAvatarBackgrounds()
        }

        // Horizontal list; its items never change the list's own size, hence setHasFixedSize.
        avatarBackgroundsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).also {
            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        }
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        avatarImageAdapter = AvatarImageAdapter(view.context) { avatarName, animation ->
            requireView().findViewById<RecyclerView>(R.id.avatar_images).run {
                if (isLayoutSuppressed) {
                    return@AvatarImageAdapter
                }
                val avatarElements = avatarElements
                // With no avatar on screen, for example after an approved custom image, the first
                // background is chosen, selected and scrolled to, so the new avatar is never drawn
                // without one. An empty background list drops the tap.
                val avatarBackground = if (avatarElements == null) {
                    val defaultBackground = avatarBackgroundAdapter.data.firstOrNull() ?: return@AvatarImageAdapter
                    avatarBackgroundAdapter.selectedPosition = 0
                    requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(0)
                    defaultBackground
                } else {
                    avatarElements.second
                }
                // Becomes the pending edit; assigning it cancels any under-review upload that was
                // pending before.
                updatedState = MyProfileImage.Avatar(
                    AvatarElements(
                        avatarName,
                        avatarBackground
                    ).avatarString
                )
                updateProfileAvatar(
                    avatarName = avatarName,
                    avatarBackground = avatarBackground,
                    animation = animation,
                    backgroundAnimation = AvatarEditView.Animation.NONE
                )
            }
        }.apply {
            data = ProfileUtil.getAvatarNames()
        }

        avatarImagesLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).also {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        }
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter
    }

    /**
     * Always consumes the back press: it either opens the save dialog or navigates back itself.
     */
    override fun handleBackAction(): Boolean {
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (updatedState != null && updatedState != profileState) 1 else 0)
        if (updatedState != null && updatedState != profileState) {
            openSaveChangesDialog()
        } else {
            getMainActivity()?.backAction()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Profile Picture Editor")
    }

    override fun onDestroy() {
        // Unregisters before the superclass tears the fragment down.
        customProfileImageManager.unregister()
        super.onDestroy()
    }

    /**
     * A finished upload is shown at once and becomes the pending edit until it is saved. Its
     * review flag decides between UnderReviewImage and Image.
     */
    override fun onCustomProfileImageUploadSucceeded(profileImage: CustomProfileImageListener.ProfileImage) {
        (if (profileImage.underReview) {
            MyProfileImage.UnderReviewImage(profileImage.imageUrl, profileImage.imageId)
        } else {
            MyProfileImage.Image(profileImage.imageUrl, profileImage.imageId)
        }).also { myProfileImage ->
            setupImage(myProfileImage)
            updatedState = myProfileImage
        }
    }

    private fun updateChangedStatus() {
        // Dimmed when there is no edit or the edit equals the stored image, so an edit that
        // restores the current image still counts as no change.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton)?.setDimmed(updatedState == null || updatedState == profileState)
    }

    private fun setupImage(profileImage: MyProfileImage) {
        // Only an under-review image shows the cancel button and hides the upload button; every
        // other image hides cancel and shows upload when the flags allow it.
        when (profileImage) {
            is MyProfileImage.UnderReviewImage -> {
                cancelCustomImageButton?.visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                uploadCustomImageButton?.visibility = View.GONE
                setupImageUrl(profileImage.url, true)
            }
            is MyProfileImage.Image -> {
                cancelCustomImageButton?.visibility = View.GONE
                uploadCustomImageButton?.visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupImageUrl(profileImage.url, false)
            }
            is MyProfileImage.Avatar -> {
                cancelCustomImageButton?.visibility = View.GONE
                uploadCustomImageButton?.visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar(profileImage.avatarImage)
            }
            is MyProfileImage.Empty -> {
                cancelCustomImageButton?.visibility = View.GONE
                uploadCustomImageButton?.visibility = if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar("")
            }
        }
    }

    private fun setupImageUrl(imageUrl: String, underReview: Boolean) {
        profileImage?.setCustomImageUrl(imageUrl, underReview)

        // null is never in the lists, so both selections become -1 and neither list scrolls.
        selectInitialAvatarImage(null)
        selectInitialAvatarBackground(null)

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 0.4f
        // Suppressing the list also blocks its adapter callback, which checks isLayoutSuppressed.
        // The backgrounds are always locked because a custom image has no avatar background to
        // change.
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(true)

        // Avatars stay pickable next to an approved custom image but are locked while the image is
        // under review, so the user must cancel the review first.
        if (underReview) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
            requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 0.4f
            requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(true)
        } else {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
            requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 1f
            requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(false)
        }
    }

    private fun setupAvatar(avatar: String) {
        // Draws the avatar without animation and then selects and centres the matching entries in
        // both lists.
        AvatarElements.extract(avatar).run {
            updateProfileAvatar(this.name, this.background, AvatarEditView.Animation.NONE, AvatarEditView.Animation.NONE)
            selectInitialAvatarImage(this.name)
            selectInitialAvatarBackground(this.background)
        }
    }

    private fun selectInitialAvatarImage(avatarName: String?) {
        // indexOf gives -1 for a null or unknown name; the -1 still goes to the adapter, but the
        // list is not scrolled.
        ProfileUtil.getAvatarNames().indexOf(avatarName).also { index ->
            avatarImageAdapter.selectedPosition = index
            if (index != -1) {
                requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(index)
            }
        }
    }

    private fun selectInitialAvatarBackground(avatarBackground: AvatarBackground?) {
        // Same as selectInitialAvatarImage, but for the background list.
        ProfileUtil.getAvatarBackgrounds().indexOf(avatarBackground).also { index ->
            avatarBackgroundAdapter.selectedPosition = index
            if (index != -1) {
                requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(index)
            }
        }
    }

    private fun updateProfileAvatar(
        avatarName: String?,
        avatarBackground: AvatarBackground?,
        animation: AvatarEditView.Animation,
        backgroundAnimation: AvatarEditView.Animation
    ) {
        // A null part leaves that part of the preview as it was.
        avatarBackground?.apply {
            profileImage?.setBackgroundGradient(startColor, endColor, backgroundAnimation)
        }
        avatarName?.apply {
            profileImage?.setAvatar(this, animation)
        }

        // Unlocks both lists at full opacity, undoing what setupImageUrl did, because an avatar is
        // now shown.
        requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 1f
        requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(false)

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 1f
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(false)
    }

    override fun onStart() {
        super.onStart()

        // A pending edit wins over the stored image, which wins over Empty, so an edit survives a
        // stop and start.
        setupImage(updatedState ?: profileState ?: MyProfileImage.Empty)

        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onStop() {
        // Pairs with onNextUi in onStart, so profile data is not handled while the fragment is
        // stopped.
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        super.onStop()
    }

    private fun discardChanges() {
        // Only an uploaded image is reset here. A pending Avatar stays in updatedState, and
        // clearing an under-review upload cancels it through the setter.
        val imageId = when (val updatedState = updatedState) {
            is MyProfileImage.UnderReviewImage -> updatedState.id
            is MyProfileImage.Image -> updatedState.id
            else -> null
        }
        imageId?.also {
            setupImage(profileState ?: MyProfileImage.Empty)
            updatedState = null
        }
    }

    private fun saveChanges() {
        // Profile updates stop before the request and are only resumed by the next onStart.
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        // Any other state, such as null or Empty, yields null, so the safe call skips subscribing
        // and nothing is sent.
        when (val imageState = updatedState) {
            is MyProfileImage.Image -> {
                SupercellId.sharedServices.profile.confirmProfileImageUpload(
                    imageId = imageState.id,
                    imageUrl = imageState.url,
                    underReview = false
                )
            }
            is MyProfileImage.UnderReviewImage -> {
                SupercellId.sharedServices.profile.confirmProfileImageUpload(
                    imageId = imageState.id,
                    imageUrl = imageState.url,
                    underReview = true
                )
            }
            is MyProfileImage.Avatar -> {
                SupercellId.sharedServices.profile.setProfile(avatarImage = imageState.avatarImage)
            }
            else -> null
        }?.subscribeUiWith(
            context = this,
            success = { fragment, _ -> fragment.getMainActivity()?.backAction() },
            fail = { fragment, error ->
                if (error.message == "profile_image_rejected") {
                    fragment.setupImage(fragment.profileState ?: MyProfileImage.Empty)
                    fragment.updatedState = null
                }
                fragment.getMainActivity()?.showErrorMessagePopup(error)
            }
        )
    }

    private fun openSaveChangesDialog() {
        // Save runs saveChanges, which leaves only if the request succeeds. Discard resets any
        // uploaded image and leaves. Any other decision keeps the editor open with the edit
        // intact.
        getMainActivity()?.run {
            showPopupDialog(
                DecisionDialogFragment.Builder(
                    titleKey = "account_profile_wizard_dialog_save_heading",
                    okButtonKey = "account_profile_wizard_dialog_save_btn_ok",
                    cancelButtonKey = "account_profile_wizard_dialog_save_btn_discard"
                ).build().apply {
                    onDecisionListener = { _, decision ->
                        when (decision) {
                            Decision.POSITIVE -> {
                                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click", "Save")
                                saveChanges()
                            }
                            Decision.NEGATIVE -> {
                                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click", "Discard")
                                discardChanges()
                                getMainActivity()?.backAction()
                            }
                            else -> Unit
                        }
                    }
                }
            )
        }
    }
}
