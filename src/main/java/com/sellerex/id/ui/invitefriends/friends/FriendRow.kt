/*
 * Turns one friend's profile and the game account's names into a list row, deriving the shown
 * name, an optional second nickname and a tag code.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val appAccount: String,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
    val profile: IdPublicProfilePartial,
    val seen: Boolean = false
) : Row {
  val account: IdSocialAccount = profile.account
  // Accounts with a Supercell ID show the profile name; others fall back to the game's names
  val name = if (profile.account.scid != null) profile.name else realname ?: username
  /**
   * Shown only when it differs from the name: realname "Ann" with username "ann99" gives "ann99",
   * but with no realname and no scid the name is the username, so this is null.
   */
  val gameNickname = if (name != username) username else null
  /**
   * Recomputed on every read; null without an scid.
   */
  val tag: String?
    get() = profile.account.scid?.let { HashTagCodeGenerator.toCode(it) }

  override val layoutResId = R.layout.fragment_ingame_friends_list_item_friend

  override fun isTheSame(other: Row): Boolean {
    // Identity rests on appAccount alone, so a change of name or relationship updates the same
    // row.
    return other is FriendRow && other.appAccount == appAccount
  }

  override fun areContentsTheSame(other: Row): Boolean {
    if (other !is FriendRow) return false
    return name == other.name &&
        gameNickname == other.gameNickname &&
        seen == other.seen &&
        profile.relationship == other.profile.relationship &&
        profile.blockIncomingFriendRequests == other.profile.blockIncomingFriendRequests
  }
}
