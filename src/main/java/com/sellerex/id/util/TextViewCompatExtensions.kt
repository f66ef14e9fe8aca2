package com.sellerex.id.util

import android.os.Build
import android.widget.TextView

object TextViewCompatExtensions {

    /*
     * Returns if the TextView/EditText will display all of its text as uppercase.
     *
     * @see TextView.setAllCaps(boolean)
     */
    fun isAllCaps(textView: TextView): Boolean {
        // API 28 added the isAllCaps getter.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.isAllCaps
        } else {
            val transformationMethod = textView.transformationMethod
            // Only this exact class counts; a null method or a subclass gives false.
            transformationMethod?.javaClass?.canonicalName == "android.text.method.AllCapsTransformationMethod"
        }
    }

}
