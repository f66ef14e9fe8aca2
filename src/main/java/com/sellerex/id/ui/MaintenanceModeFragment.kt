/*
 * Shows a maintenance screen whose body has a back button, shown only when there is somewhere to
 * go back to, and a main button that dismisses the whole flow. The nested back-stack entry tells
 * the main activity which body, head and navigation fragments to show, that the head shows its
 * icon rain, and how tall the head is. The entry writes nothing to a parcel, and its creator
 * rebuilds it as a fresh instance. The head fragment only inflates its own layout.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.dp
import kotlin.math.roundToInt

internal class MaintenanceModeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_maintenance_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<ImageButton>(R.id.toolbar_back_button)?.run {
            // A missing activity counts as size 0, so the button is hidden both then and when this
            // screen is the only entry.
            if ((mainActivity?.backStackSize ?: 0) <= 1) {
                visibility = View.GONE
            } else {
                setOnClickListener {
                    mainActivity?.backAction()
                }
            }
        }

        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<Button>(R.id.button).setOnClickListener {
            SupercellId.dismiss()
        }
    }

    internal class BackStackEntry: BackStack.Entry() {
        override var slideOnEnter: Boolean = false

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = MaintenanceModeFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Phones in landscape get the full navigation fragment; every other layout gets the
            // back-only one.
            return if (mainActivity.resources.isMobileLandscape) {
                NavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            // At a density of 1, a 900 px area with insets 24 and 0 gives base 876 and space 466;
            // that is above 876 / 3 = 292, so it is clamped to 292 and the result is 316.
            val baseHeight = (contentAreaHeight - topInset - bottomInset).toFloat()
            val headSpace = baseHeight - 410.dp
            val headMinHeight = 70.dp
            val maxHeadHeight = baseHeight / 3f
            // The minimum is checked first, so 70 dp wins whenever a third of the base is smaller
            // than that.
            return topInset + when {
                headSpace < headMinHeight -> headMinHeight
                headSpace > maxHeadHeight -> maxHeadHeight
                else -> headSpace
            }.roundToInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        /**
         * Parcelable looks up this companion by its CREATOR name to rebuild entries; it reads
         * nothing from the parcel.
         */
        internal companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    internal class HeadFragment: BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_maintenance_mode_head, container, false)
        }
    }
}
