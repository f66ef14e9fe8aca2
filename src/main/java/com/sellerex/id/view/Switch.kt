/*
 * Styles a SwitchCompat with a fading inner-shadow track, green when checked and light gray
 * otherwise, and stretches that track across the whole measured width. The superclass receives one
 * forwarding check listener in init. After that, setOnCheckedChangeListener only replaces the
 * forward target, so the forwarder stays installed.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.util.dp
import com.sellerex.id.util.getInnerShadowLayerType

class Switch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    private var listener: CompoundButton.OnCheckedChangeListener? = null

    init {
        val backgroundColor = ContextCompat.getColor(context, R.color.gray95)
        val checkedColor = ContextCompat.getColor(context, R.color.accent_green)

        // The layer type comes from a helper keyed to this view, which is needed for the
        // inner-shadow track drawables to render.
        setLayerType(getInnerShadowLayerType(this), null)
        background = null

        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.switch_thumb)

        // State lists use the first matching entry, so the checked track must come before the
        // empty catch-all state. Changing state cross-fades between the two tracks over 250 ms.
        trackDrawable = StateListDrawable().apply {
            setEnterFadeDuration(250)
            setExitFadeDuration(250)
            addState(intArrayOf(android.R.attr.state_checked), InnerShadow.getDrawable(resources, checkedColor, 0.dp, 1.dp, 1.dp, 0.1f, 16.dp))
            addState(intArrayOf(), InnerShadow.getDrawable(resources, backgroundColor, 0.dp, 1.dp, 1.dp, 0.1f, 16.dp))
        }

        super.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Delivers nothing while no listener is set.
                listener?.onCheckedChanged(buttonView, isChecked)
            }
        })
    }

    /**
     * Only stores the callback. The forwarder installed in init stays registered with the
     * superclass.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Let the switch track span the whole measured width
        @Suppress("DiscouragedPrivateApi")
        try {
            // Overwrites SwitchCompat's private track width after each measure. If the field is
            // missing or inaccessible, the trace is printed and the default width is kept.
            val field = SwitchCompat::class.java.getDeclaredField("mSwitchWidth")
            field.isAccessible = true
            field.setInt(this, measuredWidth)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
