package com.sellerex.id.ui.remoteassets

/**
 * Where an asset handed to a receiver came from. Only EXTERNAL, a fresh download, fades the image
 * in.
 */
enum class AssetLocation {
    CACHE,
    PERSISTENT_STORAGE,
    EXTERNAL
}
