/*
 * Hands a newly received server profile to the fragment, then replays the current presence state,
 * if there is one, so presence is applied on top of the new profile.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPublicProfile

object PublicProfileUpdateAction: ((PublicProfileFragment, IdPublicProfile) -> Unit) {
    override fun invoke(fragment: PublicProfileFragment, newProfile: IdPublicProfile) {
        val currentProfile = fragment.profile
        fragment.updateProfile(
            if(currentProfile is IdPublicProfileData.LocalChange) {
                IdPublicProfileData.LocalChange(
                    IdPublicProfileData.FromServer(newProfile),
                    currentProfile.relationship
                )
            } else {
                IdPublicProfileData.FromServer(newProfile)
            }
        )
        SupercellId.sharedServices.presences.state?.let { fragment.onPresenceChange(it)  }
    }
}
