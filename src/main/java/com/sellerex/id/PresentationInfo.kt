/*
 * Names which screen to present as a closed set of cases that can be passed between Android
 * components through a Parcel. Stateless cases are singleton objects that write nothing, and their
 * creator returns that same instance. Chat, InviteToPlay and PublicProfile write their fields and
 * build a new instance from them. In every case, writeToParcel and its CREATOR must handle the
 * same values in the same order, because a Parcel stores no field names.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.model.readAccount
import com.sellerex.id.model.writeAccount
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {
  object Login : PresentationInfo() {
    /**
     * Only Login, AddFriends, FriendRequests and ProfileSelector define a forcedView string;
     * Connect, IngameFriends and Messages have none.
     */
    val forcedView: String = "login"

    @JvmField val CREATOR: Parcelable.Creator<Login> = object : Parcelable.Creator<Login> {
      override fun createFromParcel(source: Parcel): Login = Login
      override fun newArray(size: Int): Array<Login?> = arrayOfNulls(size)
    }

    /**
     * Nothing is written because the object has no state, and createFromParcel reads nothing back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  object Connect : PresentationInfo() {
    @JvmField val CREATOR: Parcelable.Creator<Connect> = object : Parcelable.Creator<Connect> {
      override fun createFromParcel(source: Parcel): Connect = Connect
      override fun newArray(size: Int): Array<Connect?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  object IngameFriends : PresentationInfo() {
    @JvmField val CREATOR: Parcelable.Creator<IngameFriends> = object : Parcelable.Creator<IngameFriends> {
      override fun createFromParcel(source: Parcel): IngameFriends = IngameFriends
      override fun newArray(size: Int): Array<IngameFriends?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  object AddFriends : PresentationInfo() {
    val forcedView: String = "add-friends"

    @JvmField val CREATOR: Parcelable.Creator<AddFriends> = object : Parcelable.Creator<AddFriends> {
      override fun createFromParcel(source: Parcel): AddFriends = AddFriends
      override fun newArray(size: Int): Array<AddFriends?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  object FriendRequests : PresentationInfo() {
    val forcedView: String = "friend-requests"

    @JvmField val CREATOR: Parcelable.Creator<FriendRequests> = object : Parcelable.Creator<FriendRequests> {
      override fun createFromParcel(source: Parcel): FriendRequests = FriendRequests
      override fun newArray(size: Int): Array<FriendRequests?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  object ProfileSelector : PresentationInfo() {
    val forcedView: String = "profile-selector"

    @JvmField val CREATOR: Parcelable.Creator<ProfileSelector> = object : Parcelable.Creator<ProfileSelector> {
      override fun createFromParcel(source: Parcel): ProfileSelector = ProfileSelector
      override fun newArray(size: Int): Array<ProfileSelector?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }

  /**
   * As a data class, Chat compares and hashes by feedId, while InviteToPlay and PublicProfile
   * compare by identity.
   */
  data class Chat(val feedId: String) : PresentationInfo() {
    companion object {
      @JvmField val CREATOR: Parcelable.Creator<Chat> = object : Parcelable.Creator<Chat> {
        // feedId is a non-null String, so a parcel produced by writeToParcel below always
        // satisfies the assertion; a null string at this position would throw.
        override fun createFromParcel(source: Parcel): Chat = Chat(source.readString()!!)
        override fun newArray(size: Int): Array<Chat?> = arrayOfNulls(size)
      }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(this.feedId)
    }
  }

  class InviteToPlay(val type: String, val payload: String) : PresentationInfo() {
    companion object {
      @JvmField val CREATOR: Parcelable.Creator<InviteToPlay> = object : Parcelable.Creator<InviteToPlay> {
        // Reads type and then payload, matching the write order; swapping either side would
        // silently exchange the two values.
        override fun createFromParcel(source: Parcel): InviteToPlay =
            InviteToPlay(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int): Array<InviteToPlay?> = arrayOfNulls(size)
      }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(this.type)
      dest.writeString(this.payload)
    }
  }

  class PublicProfile(val profileId: String?,
                      val account: IdSocialAccount?,
                      val name: String?,
                      val image: ProfileImage,
                      val sourceUrl: String?) : PresentationInfo() {

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<PublicProfile> = object : Parcelable.Creator<PublicProfile> {
        // The nullable strings and the account are read without assertions, so nulls round-trip. A
        // missing image falls back to ProfileImage.Empty, and ProfileImage's class loader lets
        // readParcelable instantiate it.
        override fun createFromParcel(source: Parcel): PublicProfile =
            PublicProfile(
                source.readString(),
                source.readAccount(),
                source.readString(),
                source.readParcelable<ProfileImage>(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
                source.readString())

        override fun newArray(size: Int): Array<PublicProfile?> = arrayOfNulls(size)
      }
    }

    /**
     * This order must match createFromParcel exactly: profileId, account, name, image, sourceUrl.
     * The flags are passed on to the nested image.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(this.profileId)
      dest.writeAccount(this.account)
      dest.writeString(this.name)
      dest.writeParcelable(this.image, flags)
      dest.writeString(this.sourceUrl)
    }
  }

  /**
   * Like the other stateless cases, Messages writes nothing and always unparcels to the same
   * singleton.
   */
  object Messages : PresentationInfo() {
    @JvmField val CREATOR: Parcelable.Creator<Messages> = object : Parcelable.Creator<Messages> {
      override fun createFromParcel(source: Parcel): Messages = Messages
      override fun newArray(size: Int): Array<Messages?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
  }
}
