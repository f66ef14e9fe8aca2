/*
 * Hosts a QR code scanner screen that reads a profile link and opens the matching public profile.
 * BackStackEntry describes how the screen is laid out: a full-width body, no head and its own
 * navigation fragment. The fragment sets up the camera view, then manages the camera permission on
 * each resume, starting or pausing the BarcodeView in step with the lifecycle. Three flags are
 * shared by onResume, the permission callback and the dialogs: cameraStarted keeps resume and
 * pause paired, cameraPermissionRequested marks that the first request was made, and
 * requestOngoing stops a second dialog from showing. A decoded code either opens the profile or
 * shows an error whose dismissal starts another single scan.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.canShowScanCode
import com.sellerex.id.ui.customprofileimage.openSettings
import kotlinx.android.parcel.Parcelize

internal class ScanCodeFragment : BaseFragment() {
    @Parcelize
    internal class BackStackEntry : BackStack.Entry() {
        override val isFullWidthOnTablet: Boolean
            get() = true

        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = ScanCodeFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            NoneHeadFragment::class.java

        /**
         * The blue gradient is shown only when the screen is neither mobile landscape nor
         * ingameForcedView.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            val resources = mainActivity.resources
            return !resources.isMobileLandscape && !mainActivity.ingameForcedView
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            NavigationFragment::class.java

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
            0

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
            0
    }

    /**
     * Navigation bar for the scanner whose only transition view is the back button, which pops in
     * with a scale animation.
     */
    internal class NavigationFragment : NavigationBaseFragment() {
        override val backButton: View?
            get() = requireView().findViewById(R.id.navigation_back_button)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? = inflater.inflate(R.layout.fragment_scan_code_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Set before the super call so the base class can see the transition views when it
            // runs.
            transitionViews = listOfNotNull(backButton)
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * The button starts at scale zero and grows after a 300 ms delay over 300 ms.
         */
        override fun animateIn(view: View, animation: BaseFragment.EnterTransition, pushOperation: Boolean) {
            super.animateIn(view, animation, pushOperation)
            backButton?.apply {
                scaleX = 0f
                scaleY = 0f

                // scaleX ends at an integer resource value while scaleY always ends at 1, so the
                // horizontal scale can differ by locale resources.
                val scaleValue = resources.getInteger(R.integer.locale_mirror_flip).toFloat()

                afterLaidOut {
                    // The layout callback can run after the fragment is detached, so the animation
                    // is skipped then.
                    if (!isAdded) return@afterLaidOut

                    animate()
                        .scaleX(scaleValue)
                        .scaleY(1f)
                        .setStartDelay(300)
                        .setDuration(300)
                        .setInterpolator(bezierEaseInOut)
                        .start()
                }
            }
        }

        companion object {
            /**
             * Exposed as a static field to callers; the scanner shares no elements in transitions.
             */
            @JvmField
            val sharedElements: Set<Int> = emptySet()
        }
    }

    /**
     * True while a permission request started by this fragment has not yet been followed by a
     * resume, so that resume shows no dialog.
     */
    var requestOngoing = false
    /**
     * Set on the first resume without camera permission so the first request happens once; later
     * resumes show dialogs instead.
     */
    var cameraPermissionRequested = false
    /**
     * Tracks whether the BarcodeView was resumed, so resume is not repeated and pause runs only
     * after a resume.
     */
    var cameraStarted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_scan_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cameraView = requireView().findViewById<BarcodeView>(R.id.camera_view)
        // Only QR codes are decoded, so other barcode formats are ignored.
        cameraView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))

        // Arms one decode right away; the camera itself starts later, in onResume or the
        // permission callback.
        scanSingleCode()
    }

    /**
     * Registered as a property initializer so registration happens before the fragment is created,
     * which the Activity Result API requires. The callback leaves requestOngoing set, and the resume
     * that follows clears it without showing a second dialog, so later resumes can show dialogs again.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->

        if (isGranted) {
            // Now start scanning
            if (!cameraStarted) {
                // The flag check stops a second resume if onResume already started the camera.
                cameraStarted = true
                requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
            }
        } else {
            // Explain to the user that the feature is unavailable
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // On denial, a rationale-eligible state gets the explanation dialog again,
                // otherwise the dialog that points to settings.
                getMainActivity()?.let {
                    showRationaleDialog(it)
                }
            } else {
                getMainActivity()?.let {
                    showPermissionDeniedDontAskAgainDialog(it)
                }
            }
        }
    }

    /**
     * Receives the result of a single decode; since decodeSingle delivers one result, scanning
     * stops until scanSingleCode is called again.
     */
    private val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult?) {
            result?.let {
                val text = it.text
                // A scan with no "p" query parameter gives null and goes to the error branch.
                val profileId = parseProfileId(text)
                // With an ID found, the public profile replaces this screen and the full scanned
                // text is passed along too.
                if (profileId != null) {
                    getMainActivity()?.replace(
                        PublicProfileFragment.BackStackEntry(
                            profileId,
                            null,
                            null,
                            ProfileImage.Empty,
                            null,
                            false,
                            text,
                            true,
                        )
                    )
                } else {
                    // Dismissing the error arms a new single decode, so the user can retry without
                    // leaving the screen.
                    getMainActivity()?.showErrorMessagePopup("scan_code") {
                        scanSingleCode()
                    }
                }
            }
        }

        // Candidate points are not used; only full results matter.
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }
    }

    override fun onResume() {
        super.onResume()

        // Nothing happens, not even tracking, when the fragment has no context.
        context?.let { context ->
            if (!context.canShowScanCode) {
                // When scanning is not allowed here, a generic error is shown and dismissing it
                // leaves the screen.
                getMainActivity()?.showErrorMessagePopup("generic") {
                    getMainActivity()?.backAction()
                }
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted, for example after returning from settings, starts
                // the camera.
                if (!cameraStarted) {
                    cameraStarted = true

                    // Now start scanning
                    requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
                }
            } else {
                // First resume without permission: request it once, directly or via the rationale
                // dialog.
                if (!cameraPermissionRequested) {
                    cameraPermissionRequested = true
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        // The rationale dialog launches the request when confirmed
                        getMainActivity()?.let {
                            showRationaleDialog(it)
                        }
                    } else {
                        // Set before launch so the resume after the system dialog clears the flag
                        // instead of showing a dialog on top.
                        requestOngoing = true
                        requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                } else {
                    // Denied permission, explain to user why it is needed and how to enable from settings
                    if (!requestOngoing) {
                        // Later resumes without permission: Android reports rationale as true
                        // after a plain denial and false once the user picked not to be asked
                        // again, which picks the dialog.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            getMainActivity()?.let {
                                showRationaleDialog(it)
                            }
                        } else {
                            getMainActivity()?.let {
                                showPermissionDeniedDontAskAgainDialog(it)
                            }
                        }
                    } else {
                        // Example: first request denied, the callback shows its dialog, the next
                        // resume lands here and clears the flag, so a later resume can show a
                        // dialog again.
                        requestOngoing = false
                    }
                }
            }

            // Tracked on each resume that has a context, whichever branch ran above.
            SupercellId.sharedServices.analytics.trackView("Scan QR Code")
        }
    }

    override fun onPause() {
        // Pausing only a started camera keeps BarcodeView resume and pause calls paired.
        if (cameraStarted) {
            cameraStarted = false
            requireView().findViewById<BarcodeView>(R.id.camera_view).pause()
        }

        super.onPause()
    }

    /**
     * Arms the BarcodeView for one decode that reports to barcodeCallback.
     */
    fun scanSingleCode() {
        requireView().findViewById<BarcodeView>(R.id.camera_view)?.decodeSingle(barcodeCallback)
    }

    /**
     * Dialog explaining why the camera is needed, with the app label filled in for the "game"
     * placeholder of title and text.
     */
    private fun showRationaleDialog(mainActivity: MainActivity) {
        ConfirmDialogFragment.Builder(
            "account_scan_code_camera_rationale_heading",
            "account_scan_code_camera_rationale_ok",
            "account_scan_code_camera_rationale_cancel",
        )
            .textKey("account_scan_code_camera_rationale_description")
            .titleReplacement("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .textReplacement("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .build().apply {
                // Continuing marks a request as ongoing and asks for the permission.
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Continue")
                    requestOngoing = true
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }

                // Cancelling leaves the scanner, since it cannot work without the camera.
                onCancelListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Cancel")
                    mainActivity.backAction()
                }
            }.let { dialog ->
                mainActivity.showPopupDialog(dialog)
            }
    }

    /**
     * Dialog for a permission that can no longer be requested in-app, offering settings instead.
     */
    private fun showPermissionDeniedDontAskAgainDialog(mainActivity: MainActivity) {
        ConfirmDialogFragment.Builder(
            "account_scan_code_camera_denied_heading_v1",
            "account_scan_code_camera_denied_ok",
            "account_scan_code_camera_denied_cancel",
        )
            .textKey("account_scan_code_camera_denied_description")
            .titleReplacement("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .textReplacement("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .build().apply {
                // After the user returns from settings, onResume checks the permission again and
                // starts the camera if granted.
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Settings")
                    mainActivity.openSettings()
                }

                // Cancelling leaves the scanner screen.
                onCancelListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Cancel")
                    mainActivity.backAction()
                }
            }.let { dialog ->
                mainActivity.showPopupDialog(dialog)
            }
    }

    companion object {
        /**
         * Returns the value of the "p" query parameter, or null when the link has none.
         */
        fun parseProfileId(universalLink: String): String? {
            val sanitizer = UrlQuerySanitizer(universalLink)
            return sanitizer.getValue("p")
        }
    }
}
