/*
 * Supplies the tab strip shown above a ViewPager of sub-pages. Each tab is inflated from a custom
 * layout, and its title comes from the two lookup lambdas indexed by tab position. A selection
 * listener recolours titles as the selection moves, so the selected tab's title is black and the
 * others are gray. setupWithViewPager or setupWithNoViewPager should be called first, because the
 * indicator colour and the starting selection in addTab both read the stored pager.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.remoteassets.setTextKey

internal class SubPageTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {
    /**
     * Maps a tab position to a text key. A null result leaves that tab's title untouched, and the
     * default returns null for every position.
     */
    var getTitleKey: (Int) -> String? = { null }
    var getTitleReplacements: (Int) -> Map<String, String>? = { null }

    /**
     * Kept so that addTab and setIndicatorColor can read the pager's current item and page count.
     */
    private var viewPager: ViewPager? = null

    /**
     * Runs for every tab, including tabs the superclass creates while populating from a pager
     * adapter.
     */
    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        tab.setCustomView(R.layout.subpage_tab_button)
        tab.customView?.let {
            // Missing replacements fall back to an empty map.
            getTitleKey(position)?.let { titleKey ->
                it.findViewById<TextView>(R.id.tab_title).setTextKey(titleKey, getTitleReplacements(position) ?: mapOf())
            }
        }

        (tab.view as? View)?.apply {
            // Turns off the platform click sound so the only feedback is the tab effect played
            // below.
            isSoundEffectsEnabled = false
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With a single tab there is nothing to switch to, so no sound plays.
                    if (tabCount > 1) {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    }
                    view.isSelected = true
                }
            })
        }

        // Sets only the title colour. For example, if the pager shows item 2, the tab added at
        // position 2 turns black and the others turn gray40. With no pager, only position 0 is
        // highlighted.
        setSelected(tab, position == (viewPager?.currentItem ?: 0))
        setIndicatorColor()
    }

    /**
     * Reselecting a tab does nothing. Selection changes only swap title colours.
     */
    private val onTabSelectedListener = object : OnTabSelectedListener {
        override fun onTabReselected(tab: Tab?) = Unit
        override fun onTabUnselected(tab: Tab?) { tab?.let { setSelected(it, false) } }
        override fun onTabSelected(tab: Tab?) { tab?.let { setSelected(it, true) } }
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        // Stored before calling super so that tabs added during the superclass setup compare
        // against this pager's current item.
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)

        // Removing the listener before adding it keeps repeated setup calls from registering it
        // twice.
        removeOnTabSelectedListener(onTabSelectedListener)
        addOnTabSelectedListener(onTabSelectedListener)

        setIndicatorColor()
    }

    private fun setIndicatorColor() {
        val viewPager = viewPager
        when {
            viewPager == null -> setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.gray91))
            // A pager with exactly one page gets the same muted indicator as having no pager. A
            // null adapter does not match 1, so it falls through to black.
            viewPager.adapter?.count == 1 -> setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.gray91))
            else -> setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    private fun setSelected(tab: Tab, selected: Boolean) {
        tab.customView?.let {
            it.findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(it.context, if (selected) R.color.black else R.color.gray40))
        }
    }

    /**
     * Detaches any pager and stops title recolouring, then adds one tab. That tab takes the title
     * for position 0 and uses the gray indicator.
     */
    fun setupWithNoViewPager() {
        viewPager = null
        super.setupWithViewPager(null)
        removeOnTabSelectedListener(onTabSelectedListener)
        this.addTab(newTab())
    }
}
