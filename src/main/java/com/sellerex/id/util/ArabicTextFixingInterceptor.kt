/*
 * Hooks into ViewPump inflation: each view inflated through a chain holding this interceptor is
 * built first, then TextViews go through applyFixes() while any other view, or null, is passed on
 * unchanged.
 */
package com.sellerex.id.util

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor
import android.widget.TextView

object ArabicTextFixingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val builder = result.toBuilder()
        val view = result.view as? TextView
        val viewWithFixedTextDirection = view?.applyFixes() ?: result.view

        return builder.view(viewWithFixedTextDirection).build()
    }
}
