package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Null instead of throwing when the params aren't ConstraintLayout params.
 */
private val View.constraintLayoutParams: ConstraintLayout.LayoutParams?
    get() = layoutParams as? ConstraintLayout.LayoutParams
