/*
 * Runs an onboarding page where the user builds an avatar (an image name plus a background
 * gradient) from two horizontal lists, or uploads a custom image, and then saves that choice
 * before the onboarding flow moves on. profileState holds the starting avatar built in onCreate,
 * and updatedState holds the pending choice; whichever is set first in that order is the effective
 * choice. Adapter clicks, upload callbacks and the cancel-review dialog all write updatedState
 * through setUpdatedState and redraw through setupImage, which toggles the upload and cancel
 * buttons and dims or locks the lists. The Continue button runs saveChanges, which sends the
 * effective choice and disables Continue while isSending is true; any dismissal reported to
 * dialogDismissed enables it again.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageListener
import com.sellerex.id.ui.customprofileimage.CustomProfileImageManager
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profileimageeditor.AvatarBackgroundAdapter
import com.sellerex.id.ui.profileimageeditor.AvatarImageAdapter
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.canTakePhotos
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setCompoundDrawableStart
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarEditView
import com.sellerex.id.view.MyAvatarEditView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OnboardingProfileImagePageFragment : OnboardingFlowPageFragment(), DialogDismissListener, CustomProfileImageListener {

    /**
     * Starting avatar, set once in onCreate. The page falls back to it when a custom image is
     * cancelled or rejected.
     */
    private lateinit var profileState: MyProfileImage.Avatar
    /**
     * Pending choice, where null means nothing was picked beyond profileState. It is written only
     * through setUpdatedState so that a replaced under-review image has its upload cancelled.
     */
    private var updatedState: MyProfileImage? = null

    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager

    private lateinit var avatarImageAdapter: AvatarImageAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager

    /**
     * Set true by saveChanges and false by dialogDismissed. It is read only by
     * updateChangedStatus, to disable Continue.
     */
    private var isSending = false

    private val customProfileImageManager: CustomProfileImageManager by lazy {
        CustomProfileImageManager(this, this)
    }

    /**
     * The new value is stored and Continue refreshed before the old value is examined. Only an old
     * UnderReviewImage triggers a call, cancelling that upload by its id; other old values are
     * simply dropped.
     */
    private fun setUpdatedState(value: MyProfileImage?) {
        val old = updatedState
        updatedState = value
        updateChangedStatus()
        if (old is MyProfileImage.UnderReviewImage) {
            SupercellId.sharedServices.profile.cancelProfileImageUpload(old.id)
        }
    }

    /**
     * Name and background of the effective avatar. When updatedState holds a custom image, the as?
     * cast gives null, so the result is null even though profileState still holds an avatar. The
     * click handlers rely on this null to detect that no avatar is in effect.
     */
    private val avatarElements: Pair<String, AvatarBackground>?
        get() {
            val avatarImage = if (updatedState != null) {
                (updatedState as? MyProfileImage.Avatar)?.avatarImage
            } else {
                profileState.avatarImage
            }

            return avatarImage?.let {
                val elements = AvatarElements.extract(it)
                Pair(elements.name, elements.background)
            }
        }

    private fun setSending(value: Boolean) {
        isSending = value
        updateChangedStatus()
    }

    /**
     * Requires the upload flag, plus one of two things: the profile reports no young-player
     * accounts connected, or young-player uploads are enabled. If the profile state is missing,
     * the comparison gives null rather than false, so only the young-player flag can make this
     * true.
     */
    private val showCustomProfileImageButton: Boolean
        get() {
            return SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ALLOW_UPLOADING_PROFILE_IMAGES) &&
                    (SupercellId.sharedServices.profile.state?.profile?.hasYoungPlayerAccountsConnected == false ||
                    SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy, so the manager lives as long as the
        // fragment rather than its view.
        customProfileImageManager.register()
        // A null or blank avatar is replaced by a random one, so profileState never starts from a
        // blank string.
        val avatarImage = avatar?.takeUnless { it.isBlank() } ?: AvatarElements.random().avatarString
        profileState = MyProfileImage.Avatar(avatarImage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_profile_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)
        // Hidden at first; setupImage shows it again only for an under-review image.
        requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)?.visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button)?.setOnClickListener {
            mainActivity?.let { mainActivity ->
                val dialogFragment = DecisionDialogFragment.Builder("account_profile_wizard_cancel_review_heading", "account_profile_wizard_cancel_review_btn_ok", "account_profile_wizard_cancel_review_btn_cancel")
                    .textKey("account_profile_wizard_cancel_review_description")
                    .build()

                // Only a positive decision does anything, and only if the pending image is still
                // under review. setupImage redraws the starting avatar first;
                // setUpdatedState(null) then cancels the discarded image's upload.
                dialogFragment.onDecisionListener = { _, decision ->
                    when (decision) {
                        Decision.POSITIVE -> {
                            if (updatedState is MyProfileImage.UnderReviewImage) {
                                setupImage(profileState) // Cancel under review profile image and restore to the avatar image
                                setUpdatedState(null)
                            }
                        }
                        else -> {
                            // Ignore
                        }
                    }
                }

                mainActivity.showPopupDialog(dialogFragment)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)?.visibility =
            if (showCustomProfileImageButton) View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button)?.setOnClickListener {
            // A bottom sheet offers camera, gallery or cancel, and the camera row is hidden when
            // the device cannot take photos. Each choice hands off to the manager and closes the
            // sheet; a finished upload comes back through onCustomProfileImageUploadSucceeded.
            val dialog = BottomSheetDialog(requireContext())
            dialog.setContentView(R.layout.dialog_profile_custom_image_chooser)

            val take = dialog.findViewById<TextView>(R.id.take)
            val choose = dialog.findViewById<TextView>(R.id.choose)
            val cancel = dialog.findViewById<TextView>(R.id.cancel)

            take?.visibility = if (requireContext().canTakePhotos) {
                View.VISIBLE
            } else {
                View.GONE
            }
            take?.setCompoundDrawableStart(PathDrawable.newPhotoCamera(requireContext()), null)
            take?.setOnClickListener {
                customProfileImageManager.captureImage(requireContext())
                dialog.dismiss()
            }

            choose?.setCompoundDrawableStart(PathDrawable.newCollections(requireContext()), null)
            choose?.setOnClickListener {
                customProfileImageManager.chooseImage()
                dialog.dismiss()
            }

            cancel?.setCompoundDrawableStart(PathDrawable.newClose(requireContext()), null)
            cancel?.setOnClickListener {
                dialog.dismiss()
            }

            // Opened fully expanded so all three rows show without dragging.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.show()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener {
            // The analytics value is 1 when profileState's avatar differs from the avatar
            // argument, which happens when onCreate substituted a random avatar. A pending choice
            // in updatedState plays no part in this value.
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Avatar", "click", "Continue", if (avatar != profileState.avatarImage) 1L else 0L)
            saveChanges()
        }

        // A background tap is ignored while this list is suppressed, meaning a custom image is
        // shown. Otherwise it keeps the current avatar name and swaps only the background,
        // animating just the background. When avatarElements is null, the tap changes nothing.
        avatarBackgroundAdapter = AvatarBackgroundAdapter(view.context) { clicked, animated ->
            if (requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).isLayoutSuppressed) {
                return@AvatarBackgroundAdapter
            }

            avatarElements?.let { elements ->
                setUpdatedState(MyProfileImage.Avatar(AvatarElements(elements.first, clicked).avatarString))
                updateProfileAvatar(elements.first, clicked, AvatarEditView.Animation.NONE, animated)
            }
        }
        avatarBackgroundAdapter.data = ProfileUtil.getAvatarBackgrounds()
        avatarBackgroundsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        // An image tap is ignored while this list is suppressed, which happens for an under-review
        // image. If no avatar background is in effect, for example an accepted custom image is
        // pending, the first background is selected and centred. The custom image is then replaced
        // by the tapped name on that background. If no backgrounds exist at all, the tap is
        // dropped.
        avatarImageAdapter = AvatarImageAdapter(view.context) { clicked, animated ->
            if (requireView().findViewById<RecyclerView>(R.id.avatar_images).isLayoutSuppressed) {
                return@AvatarImageAdapter
            }

            val background = avatarElements?.second ?: run {
                val first = avatarBackgroundAdapter.data.firstOrNull() ?: return@AvatarImageAdapter
                avatarBackgroundAdapter.selectedPosition = 0
                requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(0)
                first
            }
            setUpdatedState(MyProfileImage.Avatar(AvatarElements(clicked, background).avatarString))
            updateProfileAvatar(clicked, background, animated, AvatarEditView.Animation.NONE)
        }
        avatarImageAdapter.data = ProfileUtil.getAvatarNames()
        avatarImagesLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter

        // updatedState is a field, so a pending choice survives the view being rebuilt and is
        // drawn again here instead of the starting avatar.
        val profile = updatedState ?: profileState
        setupImage(profile)
        updateChangedStatus()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Avatar")
    }

    /**
     * Paired with the registration in onViewCreated. dialogDismissed reaches requireView through
     * updateChangedStatus, so it must not fire once the view is gone.
     */
    override fun onDestroyView() {
        mainActivity?.unregisterDialogDismissListener(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Paired with register in onCreate.
        customProfileImageManager.unregister()
        super.onDestroy()
    }

    /**
     * Any dialog dismissal reported by the main activity enables Continue again, not only dialogs
     * this page opened.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        setSending(false)
    }

    /**
     * The view is redrawn before the state is stored. An under-review image locks both lists and
     * shows the cancel button; an accepted image locks only the background list.
     */
    override fun onCustomProfileImageUploadSucceeded(profileImage: CustomProfileImageListener.ProfileImage) {
        val updatedProfile = if (profileImage.underReview) {
            MyProfileImage.UnderReviewImage(profileImage.imageUrl, profileImage.imageId)
        } else {
            MyProfileImage.Image(profileImage.imageUrl, profileImage.imageId)
        }
        setupImage(updatedProfile)
        setUpdatedState(updatedProfile)
    }

    /**
     * Reflects only isSending. It uses requireView, so it must run only while the view exists.
     */
    private fun updateChangedStatus() {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button).isEnabled = !isSending
    }

    /**
     * Each branch shows the cancel button only for an under-review image, shown only when uploads
     * are allowed. In every other case the upload button follows showCustomProfileImageButton.
     */
    private fun setupImage(profileImage: MyProfileImage) {
        when (profileImage) {
            is MyProfileImage.UnderReviewImage -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility =
                    if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility = View.GONE
                setupImageUrl(profileImage.url, true)
            }
            is MyProfileImage.Image -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                    if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupImageUrl(profileImage.url, false)
            }
            is MyProfileImage.Avatar -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                    if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar(profileImage.avatarImage)
            }
            is MyProfileImage.Empty -> {
                requireView().findViewById<FrameLayout>(R.id.cancel_custom_image_button).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.upload_custom_image_button).visibility =
                    if (showCustomProfileImageButton) View.VISIBLE else View.GONE
                setupAvatar("")
            }
        }
    }

    /**
     * Clears both selections, since indexOf(null) gives -1 and nothing scrolls. It dims the
     * background list to 0.4 and suppresses it, and the click handler checks that suppression to
     * ignore taps. The image list stays usable for an accepted image, so a tap can still replace
     * it with an avatar.
     */
    private fun setupImageUrl(imageUrl: String, underReview: Boolean) {
        requireView().findViewById<MyAvatarEditView>(R.id.profile_image).setCustomImageUrl(imageUrl, underReview)
        selectInitialAvatarImage(null)
        selectInitialAvatarBackground(null)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 0.4f
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(true)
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

    /**
     * Splits the avatar string into a name and a background. It draws them without animation, then
     * selects and centres both entries in the lists.
     */
    private fun setupAvatar(avatarImage: String) {
        val elements = AvatarElements.extract(avatarImage)
        updateProfileAvatar(elements.name, elements.background, AvatarEditView.Animation.NONE, AvatarEditView.Animation.NONE)
        selectInitialAvatarImage(elements.name)
        selectInitialAvatarBackground(elements.background)
    }

    /**
     * indexOf gives -1 for a null or unknown name. That clears the selection and skips the scroll.
     */
    private fun selectInitialAvatarImage(avatarName: String?) {
        val position = ProfileUtil.getAvatarNames().indexOf(avatarName)
        avatarImageAdapter.selectedPosition = position
        if (position != -1) {
            requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(position)
        }
    }

    /**
     * Same rule as selectInitialAvatarImage: -1 clears the selection without scrolling.
     */
    private fun selectInitialAvatarBackground(avatarBackground: AvatarBackground?) {
        val position = ProfileUtil.getAvatarBackgrounds().indexOf(avatarBackground)
        avatarBackgroundAdapter.selectedPosition = position
        if (position != -1) {
            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(position)
        }
    }

    /**
     * A null name or background leaves that part of the view as it was. Both lists are then
     * unlocked at full opacity, undoing the lock set by setupImageUrl.
     */
    private fun updateProfileAvatar(avatarImage: String?, avatarBackground: AvatarBackground?, avatarImageAnimation: AvatarEditView.Animation, avatarBackgroundAnimation: AvatarEditView.Animation) {
        avatarBackground?.let { background ->
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image).setBackgroundGradient(background.startColor, background.endColor, avatarBackgroundAnimation)
        }

        avatarImage?.let { imageName ->
            requireView().findViewById<MyAvatarEditView>(R.id.profile_image).setAvatar(imageName, avatarImageAnimation)
        }

        requireView().findViewById<RecyclerView>(R.id.avatar_images).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_images).alpha = 1f
        requireView().findViewById<RecyclerView>(R.id.avatar_images).suppressLayout(false)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).alpha = 1f
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).suppressLayout(false)
    }

    /**
     * Continue is disabled before anything is sent. Custom images confirm their upload with the
     * under-review flag, and an avatar is sent through setProfile. Any other state gives null, so
     * no request is made.
     */
    private fun saveChanges() {
        setSending(true)

        val profile = updatedState ?: profileState
        val completableDeferred = when (profile) {
            is MyProfileImage.Image -> SupercellId.sharedServices.profile.confirmProfileImageUpload(profile.id, profile.url, false)
            is MyProfileImage.UnderReviewImage -> SupercellId.sharedServices.profile.confirmProfileImageUpload(profile.id, profile.url, true)
            is MyProfileImage.Avatar -> SupercellId.sharedServices.profile.setProfile(avatarImage = profile.avatarImage)
            else -> null // Do nothing
        }

        // Success moves the onboarding flow to the next page. A "profile_image_rejected" error
        // restores the starting avatar and clears the pending image, which cancels its upload if
        // it was under review. The error popup is shown for every error.
        completableDeferred?.subscribeUiWith(this, { _, it ->
            onboardingFlowFragment?.moveToNext()
        }, { _, error ->
            if (error.message == "profile_image_rejected") {
                setupImage(profileState) // User image was rejected restore to the avatar image
                setUpdatedState(null)
            }
            mainActivity?.showErrorMessagePopup(error)
        })
    }
}
