/*
 * Gives each tab a custom view whose title and icon come from per-position keys returned by the
 * three lambdas. Tabs are styled when added by comparing their position with the pager's current
 * page. After that, a selection listener restyles them and bounces the icon on select and
 * reselect.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.jumpIcon

class FlatTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * A null key leaves that title or icon as the layout defines it.
     */
    var getTitleKey: (position: Int) -> String? = { _ -> null }
    var getIconKey: (position: Int) -> String? = { _ -> null }
    var getIconDisabledKey: (position: Int) -> String? = { _ -> null }

    private var viewPager: ViewPager? = null

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        tab.setCustomView(R.layout.flat_tab_button)
        tab.customView?.let { view ->
            getTitleKey(position)?.let { key ->
                view.findViewById<TextView>(R.id.tab_title).setTextKey(key)
            }
        }
        // The default click sound is replaced by the tab-switch effect.
        tab.view?.also {
            it.isSoundEffectsEnabled = false
            it.setOnClickListener {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
            }
        }
        // With no pager, currentItem is null, so the tab starts unselected.
        setSelected(tab, position == viewPager?.currentItem)
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: Tab?) {
            tab?.customView?.let {
                jumpIcon(it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon), 6)
            }
        }

        override fun onTabUnselected(tab: Tab?) {
            tab?.also { setSelected(it, false) }
        }

        override fun onTabSelected(tab: Tab?) {
            tab?.also { setSelected(it, true) }
            tab?.customView?.let {
                jumpIcon(it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon), 6)
            }
        }
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        // Stored before super, because super adds the pager's tabs through addTab, which reads
        // this pager.
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)

        // Removing the listener first keeps repeated setup calls from registering it twice.
        removeOnTabSelectedListener(onTabSelectedListener)
        addOnTabSelectedListener(onTabSelectedListener)
    }

    private fun setSelected(tab: Tab, selected: Boolean) {
        // Selected tabs get black text and the enabled icon key, and the rest get gray40 text and
        // the disabled icon key.
        tab.customView?.also { view ->
            view.findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(view.context, if (selected) R.color.black else R.color.gray40))
            (if (selected) getIconKey(tab.position) else getIconDisabledKey(tab.position))?.also { key ->
                view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon).setSrcKey(key)
            }
        }
    }
}
