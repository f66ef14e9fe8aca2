/*
 * Shows a selectable list of avatar image strings, each drawn as an avatar preview, and reports
 * each tap to listener along with a slide direction. selectedPosition decides which row shows the
 * bouncing checkmark and the outer ring. Assigning it refreshes both the previous and the new row.
 * Replacing data sends no change notification by itself.
 */
package com.sellerex.id.ui.profileimageeditor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.view.AvatarEditView

class AvatarImageAdapter(
    val context: Context,
    val listener: (String, AvatarEditView.Animation) -> Unit
) : RecyclerView.Adapter<AvatarImageAdapter.ViewHolder>() {

    var data = emptyList<String>()

    /**
     * -1 means nothing is selected. The first selection refreshes only the new row, because a
     * negative old index is skipped.
     */
    var selectedPosition: Int = -1
        set(value) {
            val oldValue = field
            field = value
            if (oldValue >= 0) {
                notifyItemChanged(oldValue)
            }
            notifyItemChanged(field)
        }

    class ViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        var item: String? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_profile_image_editor_avatar_image_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.item = item

        with(holder) {
            if (selectedPosition == position) {
                itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE

                val bounceAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.bounce
                )

                itemView.findViewById<ImageView>(R.id.checkmark).startAnimation(bounceAnimation)
                itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
            } else {
                // A recycled holder may come from the selected row, so the checkmark's bounce is
                // stopped and both markers are hidden.
                itemView.findViewById<ImageView>(R.id.checkmark).clearAnimation()
                itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
            }
            itemView.setOnClickListener {
                val oldValue = selectedPosition
                selectedPosition = holder.adapterPosition
                // The direction compares the old and new index and flips under RTL. For example,
                // with isRTL true, moving from 2 to 5 gives (false == true), so FROM_LEFT. An
                // unchanged or first selection gives NONE.
                listener.invoke(
                    item, if (oldValue == selectedPosition || oldValue < 0) AvatarEditView.Animation.NONE
                    else if ((oldValue > selectedPosition) == SupercellId.sharedServices.configuration.isRTL) AvatarEditView.Animation.FROM_RIGHT
                    else AvatarEditView.Animation.FROM_LEFT
                )
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            }

            // Draws the preview on every bind with AvatarBackground(0, 0) rather than the chosen
            // background, so the tiles look the same whichever background is selected.
            ProfileUtil.avatar(
                AvatarElements(
                    item,
                    AvatarBackground(0, 0)
                ),
                itemView.findViewById<ShapeableImageView>(R.id.profile_image_list_item)
            )
        }
    }
}
