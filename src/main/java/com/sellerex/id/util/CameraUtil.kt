/*
 * Reports whether the app can use a camera: the device must have the named feature, and the app
 * must hold the CAMERA permission below API 23 or, from API 23, merely declare it in its manifest,
 * with the runtime grant left unchecked. canTakePhotos accepts any camera from API 17, while
 * canShowScanCode always requires FEATURE_CAMERA.
 */
package com.sellerex.id.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

val Context.canTakePhotos: Boolean
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            canShowCamera("android.hardware.camera.any")
        } else {
            canShowCamera(PackageManager.FEATURE_CAMERA)
        }
    }

val Context.canShowScanCode: Boolean
    get() {
        return canShowCamera(PackageManager.FEATURE_CAMERA)
    }

private fun Context.canShowCamera(featureName: String): Boolean {
    val hasCamera = packageManager.hasSystemFeature(featureName)

    if (!hasCamera) {
        return false
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        if (packageManager.checkPermission(Manifest.permission.CAMERA, packageName) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    } else {
        val pi = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS) ?: return false
        val permissions = pi.requestedPermissions

        if (permissions == null || !permissions.contains(Manifest.permission.CAMERA)) {
            return false
        }
    }

    return true
}
