/*
 * Shows one tutorial content page by passing the stored image, title, description and action keys
 * to setSrcKey and setTextKey on the views of its layout. newInstance writes those keys and an
 * analytics label into the arguments bundle, and onViewCreated reads them back after the base
 * class has wired the action button.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class TutorialContentPageFragment : TutorialPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The image view is optional: if the layout has no view with id image, nothing is set and
        // the image key is never read.
        requireView().findViewById<ImageView?>(R.id.image)?.also {
            it.setSrcKey(arguments!!.getString(IMAGE_KEY)!!)
        }
        // Each of these views and keys must exist, since the non-null lookups and the !! reads
        // throw otherwise; newInstance always stores all four keys.
        requireView().findViewById<TextView>(R.id.title).setTextKey(arguments!!.getString(TITLE_KEY)!!)
        requireView().findViewById<TextView>(R.id.description).setTextKey(arguments!!.getString(DESCRIPTION_KEY)!!)
        requireView().findViewById<Button>(R.id.button).setTextKey(arguments!!.getString(ACTION_KEY)!!)
    }

    companion object {
        private const val IMAGE_KEY = "imageKey"
        private const val TITLE_KEY = "titleKey"
        private const val DESCRIPTION_KEY = "descriptionKey"
        private const val ACTION_KEY = "actionKey"

        @JvmStatic
        fun newInstance(imageKey: String, titleKey: String, contentKey: String, actionKey: String, analyticsLabel: String): TutorialContentPageFragment {
            return TutorialContentPageFragment().also {
                // A new fragment has no arguments yet, so a fresh Bundle is used; arguments set
                // earlier would be kept and added to.
                val fragmentArguments = it.arguments ?: Bundle()
                fragmentArguments.putString(IMAGE_KEY, imageKey)
                fragmentArguments.putString(TITLE_KEY, titleKey)
                // The contentKey parameter is stored under DESCRIPTION_KEY and is later read for
                // the description view.
                fragmentArguments.putString(DESCRIPTION_KEY, contentKey)
                fragmentArguments.putString(ACTION_KEY, actionKey)
                fragmentArguments.putString(ANALYTICS_LABEL, analyticsLabel)
                it.arguments = fragmentArguments
            }
        }
    }
}
