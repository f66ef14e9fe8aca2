package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPublicProfile

object PublicProfileUpdateAction: ((PublicProfileFragment, IdPublicProfile) -> Unit) {
    override fun invoke(fragment: PublicProfileFragment, it: IdPublicProfile) {
        val d = fragment.profile
        fragment.updateProfile(
            if(d is IdPublicProfileData.LocalChange) {
                IdPublicProfileData.LocalChange(
                    IdPublicProfileData.FromServer(it),
                    d.relationship
                )
            } else {
                IdPublicProfileData.FromServer(it)
            }
        )
        // Reapplies the current presence state, if any, to the new profile.
        SupercellId.sharedServices.presences.state?.let { fragment.onPresenceChange(it)  }
    }
}
