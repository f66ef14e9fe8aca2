/*
 * Describes one friend entry in the donate list as a Row; scid identifies the entry, while name,
 * image and nickname decide whether its content changed.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val scid: String,
    val name: String?,
    val image: ProfileImage,
    val relationship:IdRelationshipStatus?,
    val gameNickname: String?
): Row {
    /**
     * Recomputed from scid on every read.
     */
    val tag get() = HashTagCodeGenerator.toCode(scid)
    override val layoutResId: Int = R.layout.fragment_donate_list_friend

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    /**
     * Relationship is not compared, so a change in it alone leaves the contents equal.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        return when(other) {
            !is FriendRow ->  false
            else -> other.name == name &&
                    other.image == image &&
                    other.gameNickname == gameNickname
        }
    }

}
