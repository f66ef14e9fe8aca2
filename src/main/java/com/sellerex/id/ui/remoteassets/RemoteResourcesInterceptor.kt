/*
 * Hooks into view inflation through ViewPump. After the normal inflation step produces a view, it
 * reads custom key attributes from the layout XML and hands them to the view's key setters. A tag
 * on each view marks it as handled, so a view that passes through the chain again is processed
 * only once. Text views and edit texts read their keys straight from the raw attribute set. Image
 * views also fall back to the theme or style when the XML attribute is absent or empty.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class RemoteResourcesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // The wrapped inflation runs first. Its result may hold a null view, which is passed
        // through unchanged.
        val result = chain.proceed(chain.request())
        val view = onViewCreated(result.view, result.context, result.attrs)
        return result.toBuilder().view(view).build()
    }

    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? {
        if (view != null) {
            // A missing tag, or a tag that is not a Boolean, counts as not seen.
            val alreadySeen = view.getTag(R.id.remoteresources_tag_id) as? Boolean ?: false
            if (!alreadySeen) {
                onViewCreatedInternal(view, context, attrs)
                view.setTag(R.id.remoteresources_tag_id, true)
            }
        }

        return view
    }

    private fun onViewCreatedInternal(view: View, context: Context, attrs: AttributeSet?) {
        if (view is TextView) {
            // The attribute's resource entry name is used as the XML attribute name to look up.
            val resourceName = context.resources.getResourceEntryName(R.attr.textKey)
            val textKey = attrs?.getAttributeValue(null, resourceName)

            if (textKey != null) {
                view.setTextKey(textKey)
            }

            // EditText extends TextView, so an edit text gets both the text key and the hint key.
            if (view is EditText) {
                val hintKey = context.resources.getResourceEntryName(R.attr.hintKey)
                    .let { attrs?.getAttributeValue(null, it) }
                hintKey?.let { view.setHintKey(it) }
            }
        } else if (view is ImageView) {
            val srcKeyString = resolveStringAttribute(context, attrs, R.attr.srcKey)
            val fadeIn = context.resources.getResourceEntryName(R.attr.fadeInExternalDrawable)
                .let { attrs?.getAttributeBooleanValue(null, it, false) ?: false }
            srcKeyString?.let { view.setSrcKey(it, fadeIn) }
        }
    }

    private fun resolveStringAttribute(context: Context, attrs: AttributeSet?, attribute: Int): String? {
        return pullStringAttributeFromView(context, attrs, attribute).let {
            // An empty value from the XML is treated like a missing one, so the style lookup runs
            // as well.
            if (it.isNullOrEmpty()) {
                pullStringAttributeFromStyle(context, attrs, attribute)
            } else {
                it
            }
        }
    }

    private fun pullStringAttributeFromView(context: Context, attrs: AttributeSet?, attribute: Int): String? {
        val stringAttr: String?

        val resourceName = context.resources.getResourceEntryName(attribute)
        // read res/values/strings item if we have:
        // app:attr="@string/value"
        val resId = attrs?.getAttributeResourceValue(null, resourceName, -1) ?: -1
        // The -1 default comes back when the value is not a resource reference. Only a real
        // reference is resolved through getString; otherwise the literal attribute text is used.
        if (resId > 0) {
            stringAttr = context.getString(resId)
        } else {
            stringAttr = attrs?.getAttributeValue(null, resourceName)
        }
        return stringAttr
    }

    private fun pullStringAttributeFromStyle(context: Context, attrs: AttributeSet?, attribute: Int): String? {
        var stringAttr: String? = null

        // otherwise, we'll pull attribute from our style and check if
        // it's a reference that contains item in strings.xml
        val styledAttrs =
            context.obtainStyledAttributes(attrs, intArrayOf(attribute))
        var isEmptyValue: Boolean

        try {
            stringAttr = styledAttrs.getString(0)
            isEmptyValue = stringAttr.isNullOrEmpty()
        } finally {
            // The TypedArray is recycled even if getString throws.
            styledAttrs.recycle()
        }

        // An empty string from the style becomes null, matching the null-or-empty rule in
        // resolveStringAttribute.
        return if (isEmptyValue) null else stringAttr
    }
}
