/*
 * Shows a selectable list of gradient avatar backgrounds and reports each tap to listener along
 * with a slide direction. selectedPosition holds the choice, and assigning it refreshes the old
 * and new rows. Each bind then shows the bouncing marker and the outer ring only on the selected
 * row. Replacing data sends no change notification by itself.
 */
package com.sellerex.id.ui.profileimageeditor

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarEditView

class AvatarBackgroundAdapter(
    val context: Context,
    val listener: (AvatarBackground, AvatarEditView.Animation) -> Unit
) : RecyclerView.Adapter<AvatarBackgroundAdapter.ViewHolder>() {

    var data = emptyList<AvatarBackground>()

    /**
     * -1 means nothing is selected. The old row is refreshed only when it was a real index, so the
     * first selection refreshes just one row.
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
        var item: AvatarBackground? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_profile_image_editor_avatar_background_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.item = item

        // Built fresh on every bind as an oval gradient, running from the item's start colour at
        // top-left to its end colour at bottom-right.
        val background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, intArrayOf(
                item.startColor,
                item.endColor
            )
        ).apply {
            shape = GradientDrawable.OVAL
        }

        with(holder) {
            ViewCompat.setBackground(containerView.findViewById<ImageView>(R.id.background_image), background)
            if (selectedPosition == position) {
                itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.VISIBLE

                val bounceAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.bounce
                )

                itemView.findViewById<ImageView>(R.id.background_selected).startAnimation(bounceAnimation)
                itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
            } else {
                // Holders are recycled, so a view last bound to the selected row must have its
                // bounce stopped and its markers hidden here.
                itemView.findViewById<ImageView>(R.id.background_selected).clearAnimation()
                itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
            }
            // The listener is replaced on every bind, so a click reports this holder's current
            // item. The position is read from the holder at click time.
            itemView.setOnClickListener {
                val oldValue = selectedPosition
                selectedPosition = holder.adapterPosition
                // Example with isRTL false: moving from 5 to 2 gives (true == false), so
                // FROM_LEFT, and moving from 2 to 5 gives (false == false), so FROM_RIGHT. RTL
                // swaps the two. Re-tapping the selected row, or making a first selection, gives
                // NONE.
                listener.invoke(
                    item, if (oldValue == selectedPosition || oldValue < 0) AvatarEditView.Animation.NONE
                    else if ((oldValue > selectedPosition) == SupercellId.sharedServices.configuration.isRTL) AvatarEditView.Animation.FROM_RIGHT
                    else AvatarEditView.Animation.FROM_LEFT
                )
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            }
        }
    }
}
