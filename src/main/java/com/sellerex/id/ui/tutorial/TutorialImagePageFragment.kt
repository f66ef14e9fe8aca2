/*
 * Shows one tutorial image: newInstance stores the image key in the arguments bundle, and
 * onViewCreated reads it back and passes it to setSrcKey on the inflated image view. Arguments are
 * restored with the fragment, so the key is still there after recreation.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey

internal class TutorialImagePageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_image_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was built without newInstance, since both the arguments and the
        // key are asserted non-null.
        requireView().findViewById<ImageView>(R.id.image).setSrcKey(arguments!!.getString(IMAGE_KEY)!!)
    }

    companion object {
        private const val IMAGE_KEY = "imageKey"

        @JvmStatic
        fun newInstance(imageKey: String): TutorialImagePageFragment {
            return TutorialImagePageFragment().also {
                it.arguments = Bundle().apply { putString(IMAGE_KEY, imageKey) }
            }
        }
    }
}
