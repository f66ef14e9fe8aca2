/*
 * Runs the flow for choosing or photographing a new profile image, cropping it and uploading it.
 * register() must run before captureImage or chooseImage, because it creates the result launcher
 * that both routes share and subscribes this object to crop results from the main activity. A
 * camera capture first checks the permission, which may show a rationale or settings dialog, then
 * writes into a temp file exposed through FileProvider. The chosen or captured URI is pushed to
 * the crop screen, whose bitmap returns through imageCropped. That method shows a progress popup,
 * uploads the image and reports the outcome to the listener.
 */
package com.sellerex.id.ui.customprofileimage

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.storage.ProfileImageUploadResponse
import com.sellerex.id.util.subscribeUiWith
import kotlinx.coroutines.Deferred
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

internal class CustomProfileImageManager(
    private val fragment: Fragment,
    private val listener: CustomProfileImageListener
) : ImageCroppedListener {

    /**
     * Assigned only in register(); launching before that throws
     * UninitializedPropertyAccessException. Camera and gallery share it, so the callback tells
     * them apart by whether the result carries a URI.
     */
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    /**
     * Set on the first captureImage without permission, so later calls show a rationale or
     * settings dialog instead of launching the system prompt straight away.
     */
    private var cameraPermissionRequested = false
    /**
     * True while a system prompt started from captureImage is showing, so repeated taps during
     * that time do nothing.
     */
    private var requestOngoing = false

    /**
     * Registered while the manager is being constructed, because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val requestPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        requestOngoing = false
        if (isGranted) {
            startCamera(fragment.requireContext())
        } else {
            // After a denial, a true rationale flag means the user can still be asked, and false
            // means they chose not to be asked again, so only Settings can grant the permission.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                fragment.getMainActivity()?.showRationaleDialog()
            } else {
                fragment.getMainActivity()?.showPermissionDeniedDontAskAgainDialog()
            }
        }

    }

    /**
     * The pending camera target. The result callback clears it in its finally block, so every
     * capture gets a new file.
     */
    private var capturedImageFile: File? = null

    private var imageUploadPromise: Deferred<ProfileImageUploadResponse>? = null

    private fun createTempImageFile(context: Context): File? {
        // Locale.US keeps the digits ASCII. createTempFile adds random digits after the prefix, so
        // two captures in the same second do not collide.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return getStorageDir(context)?.let { storeDir ->
            if (!storeDir.exists()) {
                // The result of mkdirs is ignored. If it fails, createTempFile throws IOException,
                // which is caught below and turned into null.
                storeDir.mkdirs()
            }
            try {
                File.createTempFile(
                    "JPEG_" + timeStamp,
                    ".jpg",
                    storeDir
                )
            } catch (e: IOException) {
                Log.w("SCID", "Creating temporary file failed", e)
                null
            }
        }
    }

    private fun getStorageDir(context: Context): File? {
        // Returns null when external storage is unavailable. The camera is then never launched.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    }

    private fun startCamera(context: Context) {
        // Set before leaving for the camera. The result callback's finally block or unregister()
        // sets it back to false.
        SupercellId.isRunInBackgroundEnabled = true

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity gives the component that would handle the intent, or null when no camera
        // app exists, in which case nothing happens.
        takePictureIntent.resolveActivity(context.packageManager)?.also {
            // If no temp file can be made, capturedImageFile stays null and no intent is launched.
            capturedImageFile = createTempImageFile(context)?.also { photoFile ->
                val photoUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.supercellid.fileprovider",
                    photoFile
                )

                // Grants the resolved camera package read and write access, so it can save the
                // photo into the FileProvider URI.
                context.grantUriPermission(
                    it.packageName,
                    photoUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startForResult.launch(takePictureIntent)
            }
        }
    }

    /**
     * With the permission already granted, the camera opens at once. Otherwise the branches below
     * choose between the system prompt and the app's own dialogs.
     */
    fun captureImage(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            startCamera(context)

        } else {
            // On the first attempt, the system prompt is launched directly unless a rationale is
            // due.
            if (!cameraPermissionRequested) {
                cameraPermissionRequested = true
                if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    fragment.getMainActivity()?.showRationaleDialog()
                } else {
                    requestOngoing = true
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            } else if (!requestOngoing) {
                if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    fragment.getMainActivity()?.showRationaleDialog()
                } else {
                    fragment.getMainActivity()?.showPermissionDeniedDontAskAgainDialog()
                }
            }
        }
    }

    /**
     * Needs no permission because it picks from the gallery.
     */
    fun chooseImage() {
        SupercellId.isRunInBackgroundEnabled = true

        val intentPick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intentPick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startForResult.launch(intentPick)
    }

    fun register() {
        fragment.getMainActivity()?.registerImageCroppedListener(this)

        startForResult = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                if (result.resultCode == Activity.RESULT_OK) {
                    var resultUri: Uri? = null

                    // A gallery pick returns its URI in the result data. A camera given
                    // EXTRA_OUTPUT may return no data.
                    result?.data?.data?.let {
                        resultUri = it
                    }

                    // Falls back to the temp file. For a gallery pick without a URI, the file is
                    // null, resultUri stays null and nothing is pushed.
                    if (result.data == null || resultUri == null) {
                        capturedImageFile?.let {
                            resultUri = Uri.fromFile(it)
                        }
                    }

                    resultUri?.let { uri ->
                        Handler().post {
                            fragment.getMainActivity()?.push(ProfileImageCropFragment.BackStackEntry(uri))
                        }
                    }
                } else {
                    // On cancel or failure, removes the unused camera file. For the gallery, the
                    // file is null and nothing is deleted.
                    capturedImageFile?.delete()
                }
            } finally {
                // The finally block resets this flag and clears the file even if the code above
                // throws.
                SupercellId.isRunInBackgroundEnabled = false
                capturedImageFile = null
            }
        }
    }

    /**
     * Stops crop results from reaching this object and clears the background flag in case a result
     * never arrived.
     */
    fun unregister() {
        fragment.getMainActivity()?.unregisterImageCroppedListener(this)

        SupercellId.isRunInBackgroundEnabled = false
    }

    /**
     * Called with the cropped bitmap. It opens a popup that shows the image, starts the upload and
     * lets the user cancel it.
     */
    override fun imageCropped(bitmap: Bitmap) {
        // Show custom popup dialog
        fragment.getMainActivity()?.showCustomViewPopup(
            customView = R.layout.custom_profile_image_uploading,
            titleKey = "account_profile_wizard_upload_heading",
            textKey = "account_profile_wizard_upload_description",
            buttonKey = "account_profile_wizard_upload_btn_cancel",
            onViewCreatedListener = { dialog, view ->

                // Animations for the upload progress indicator
                val animator = ObjectAnimator.ofFloat(view.findViewById<ImageView>(R.id.progress_indicator), View.ROTATION, 0f, 360f).apply {
                    // One full turn every 2000 ms, with a linear interpolator and infinite repeat,
                    // gives a steady spinner.
                    duration = 2000
                    interpolator = LinearInterpolator()
                    repeatCount = ObjectAnimator.INFINITE
                }

                animator.start()

                view.findViewById<ImageView>(R.id.profile_image)?.setImageBitmap(bitmap)

                // Perform upload
                val deferred = SupercellId.sharedServices.profile.uploadProfileImageAndWaitForStatusCompletion(bitmap)
                imageUploadPromise = deferred
                deferred.subscribeUiWith(
                    this,
                    { _, response ->

                        imageUploadPromise = null

                        // Dismissed before any outcome popup, so popups never stack.
                        dialog.dismiss()

                        // UnderReview is a kind of NotRejected: both count as success, and any
                        // other response means the image was rejected.
                        if (response is ProfileImageUploadResponse.NotRejected) {
                            val underReview = response is ProfileImageUploadResponse.UnderReview

                            listener.onCustomProfileImageUploadSucceeded(
                                CustomProfileImageListener.ProfileImage(bitmap, response.imageId, response.imageUrl, underReview)
                            )

                            // An image under review is still reported to the listener, with the
                            // flag set, plus an informational popup.
                            if (underReview) {
                                fragment.getMainActivity()?.showCustomViewPopup(
                                    customView = R.layout.custom_profile_image_under_review,
                                    titleKey = "api_error_profile_image_review_heading",
                                    textKey = "api_error_profile_image_review_description",
                                    buttonKey = "api_error_profile_image_review_btn"
                                )
                            }
                        } else {
                            fragment.getMainActivity()?.showErrorMessagePopup("profile_image_rejected")
                        }

                    },
                    { _, error ->

                        imageUploadPromise = null

                        dialog.dismiss()

                        // A CancellationException comes from the cancel button, so that popup just
                        // closes without an error.
                        if (error !is CancellationException) {
                            fragment.getMainActivity()?.showErrorMessagePopup(error)
                        }
                    }
                )
            },
            onButtonClickListener = {
                // Cancel image upload
                imageUploadPromise?.cancel()
            }
        )
    }

    /**
     * Confirming launches the system prompt again. The title's "game" placeholder is replaced with
     * the app's label.
     */
    private fun MainActivity.showRationaleDialog() {
        val rationaleDialog = ConfirmDialogFragment.Builder(
            titleKey = "account_profile_wizard_camera_rationale_heading",
            okButtonKey = "account_profile_wizard_camera_rationale_ok",
            cancelButtonKey = "account_profile_wizard_camera_rationale_cancel"
        )
            .textKey("account_profile_wizard_camera_rationale_description")
            .titleReplacement(
                "game" to applicationInfo.loadLabel(packageManager).toString()
            )
            .build()

        rationaleDialog.onConfirmListener = {

            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Camera Rationale Dialog", "click", "Continue")

            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        // Cancelling navigates back through backAction.
        rationaleDialog.onCancelListener = {

            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Camera Rationale Dialog", "click", "Cancel")

            backAction()
        }

        showPopupDialog(rationaleDialog)
    }

    /**
     * Shown when the permission can no longer be requested in the app.
     */
    private fun MainActivity.showPermissionDeniedDontAskAgainDialog() {
        val permissionDeniedDontAskAgainDialog = ConfirmDialogFragment.Builder(
            titleKey = "account_profile_wizard_camera_denied_heading",
            okButtonKey = "account_profile_wizard_camera_denied_ok",
            cancelButtonKey = "account_profile_wizard_camera_denied_cancel"
        )
            .textKey("account_profile_wizard_camera_denied_description")
            .build()

        // The only way forward here is the system settings screen.
        permissionDeniedDontAskAgainDialog.onConfirmListener = {

            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Camera Denied Dialog", "click", "Settings")

            openSettings()
        }

        permissionDeniedDontAskAgainDialog.onCancelListener = {

            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Camera Denied Dialog", "click", "Cancel")

            backAction()
        }

        showPopupDialog(permissionDeniedDontAskAgainDialog)
    }
}

/**
 * Opens this app's details screen in system settings through a "package:" URI built from its own
 * package name.
 */
internal fun Activity.openSettings() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
