/*
 * Holds a shared profile for one scid, with optional name and email, a required profile image and
 * its connected systems.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage

data class SharedProfile(val scid: String,
                         val name: String?,
                         val email: String?,
                         val profileImage: ProfileImage,
                         val connectedSystems: List<IdConnectedSystem>)
