/*
 * Turns incoming notifications, delivered either as a token string or as a protobuf
 * NotificationMessage, into a sealed hierarchy of typed notification objects. The two companion
 * parse functions first gather the shared metadata (pid, pt, and the issue, expiry and not-before
 * times) into an Args. They then dispatch on the type string or the message's kind to a per-type
 * parse function, which returns null when a required field is missing or malformed. Subclasses of
 * VisibleNotification carry display flags; the direct subclasses carry event data only.
 * Hand-written equals methods compare only chosen fields, so copies made by withAcceptResult and
 * withData still equal their originals.
 */
package com.sellerex.id.model

import com.google.protobuf.Timestamp
import java.util.Date
import android.graphics.Color
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Either
import com.sellerex.id.util.JwtUtil
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived
import com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing
import org.json.JSONObject
import java.util.Locale

/**
 * Converts to whole milliseconds. For example, seconds = 12 and nanos = 345_678_900 give 12_000 +
 * 345 = 12_345 ms; the integer division drops the sub-millisecond remainder.
 */
fun Timestamp.date(): Date = Date(seconds * 1000L + nanos / 1_000_000)
private fun <T> safeTry(body: () -> T) : T? = try {
    body()
} catch(e: Exception) {
    null
}

/**
 * Every subclass passes an Args to the secondary constructor, which unpacks it into these five
 * shared fields.
 */
sealed class IdNotification(
        val pid: String?,
        val pt: String?,
        val issuedAt: Date,
        val expiration: Date,
        val notBefore: Date
) {
    constructor(args: Args) : this(args.pid, args.pt, args.issuedAt, args.expiration, args.notBefore)

    /**
     * Bundles the shared metadata so that each per-type parser takes one value instead of five.
     * The secondary constructor copies the values back out of an existing notification.
     */
    data class Args(
            val pid: String?,
            val pt: String?,
            val issuedAt: Date,
            val expiration: Date,
            val notBefore: Date
    ) {
        constructor(notification: IdNotification) : this(notification.pid, notification.pt, notification.issuedAt, notification.expiration, notification.notBefore)
    }

    /**
     * Every subclass must declare muteable. showIfWindowOpen defaults to true, and among the shown
     * subclasses only FriendRequestsPending and AddIngameFriends set it to false.
     */
    sealed class VisibleNotification(args: Args) : IdNotification(args) {
        abstract val muteable: Boolean
        open val showIfWindowOpen: Boolean = true

        class InviteToPlay(
            val inviterAccount: IdSocialAccount,
            val inviterName: String?,
            val inviterImage: ProfileImage,
            val link: String,
            val inviterApplication: IdApp,
            val messageKey: String,
            val buttonKey: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = true

            /**
             * Equality uses only inviterAccount and link. Two invites that differ in name, image,
             * application, keys or timestamps therefore compare equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as InviteToPlay

                if (inviterAccount != other.inviterAccount) return false
                if (link != other.link) return false

                return true
            }

            /**
             * Hashes the same two fields that equals compares, combined with the usual 31
             * multiplier, so equal invites hash alike.
             */
            override fun hashCode(): Int {
                var result = inviterAccount.hashCode()
                result = 31 * result + link.hashCode()
                return result
            }

            override fun toString(): String {
                return "InviteToPlay(account='$inviterAccount', link='$link', name=$inviterName)"
            }

            companion object {
                /**
                 * Each lookup maps JSONObject.NULL to null before the String cast, so an explicit
                 * null and a non-string value both count as missing. Unlike the protobuf parser,
                 * an empty string passes here.
                 */
                fun parse(data: JSONObject, args: Args): InviteToPlay? {
                    val applicationName = (data.opt("inviterApplication").takeUnless { it == JSONObject.NULL } as? String)
                    // An inviterApplication that IdApp.parse does not recognise ends parsing with
                    // null, even when an account id is present.
                    val application = applicationName?.let { IdApp.parse(it) } ?: return null
                    val inviterAccountId = data.opt("inviterAccountId").takeUnless { it == JSONObject.NULL } as? String
                    val inviterAppAccount = data.opt("inviterApplicationAccount").takeUnless { it == JSONObject.NULL } as? String
                    // A Supercell ID account takes precedence over an in-game application account
                    val inviterAccount = when (inviterAccountId) {
                        // The application account is needed only when no account id is given. If
                        // both are missing, the whole notification is rejected.
                        null -> IdSocialAccount.AppAccount(IdAppAccount(inviterAppAccount ?: return null, application))
                        else -> IdSocialAccount.Scid(inviterAccountId)
                    }
                    // link, messageKey and buttonKey are required. The name and both image fields
                    // are optional, and ProfileImage.create receives whichever of the avatar
                    // string and URL are present.
                    val link = data.opt("link").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val messageKey = data.opt("messageKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val buttonKey = data.opt("buttonKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val inviterName = data.opt("inviterName").takeUnless { it == JSONObject.NULL } as? String
                    val inviterAvatarImage = data.opt("inviterAvatarImage").takeUnless { it == JSONObject.NULL } as? String
                    val inviterImageURL = data.opt("inviterImageURL").takeUnless { it == JSONObject.NULL } as? String

                    return InviteToPlay(inviterAccount, inviterName, ProfileImage.create(inviterAvatarImage, inviterImageURL), link, application, messageKey, buttonKey, args)
                }

                /**
                 * Protobuf string fields read as empty when unset, so empty strings are treated as
                 * missing here. IdSocialAccount.parse decides which kind of account the message
                 * carries, and a null result rejects the notification.
                 */
                fun parse(message: NotificationInviteToPlayReceived, args: Args): InviteToPlay? {
                    val applicationName = message.inviterApplication?.takeUnless { it.isEmpty() } ?: return null
                    val application = IdApp.parse(applicationName) ?: return null
                    val inviterAccount = IdSocialAccount.parse(message.inviterAccount) ?: return null
                    val link = message.link?.takeUnless { it.isEmpty() } ?: return null
                    val messageKey = message.messageKey?.takeUnless { it.isEmpty() } ?: return null
                    val buttonKey = message.buttonKey?.takeUnless { it.isEmpty() } ?: return null
                    val inviterName = message.inviterName?.takeUnless { it.isEmpty() }

                    // The image sub-message is read without a null check. Its empty avatar string
                    // and URL become null before they reach ProfileImage.create.
                    val imageData = message.inviterImage
                    val inviterAvatarImage = imageData.avatarImage?.takeUnless { it.isEmpty() }
                    val inviterImageUrl = imageData.imageUrl?.takeUnless { it.isEmpty() }

                    return InviteToPlay(inviterAccount, inviterName, ProfileImage.create(inviterAvatarImage, inviterImageUrl), link, application, messageKey, buttonKey, args)
                }
            }
        }

        /**
         * acceptResult defaults to null when the notification is parsed and is filled in later
         * through withAcceptResult.
         */
        class FriendRequestCreated(
                val account: IdSocialAccount,
                val name: String?,
                val image: ProfileImage,
                args: Args,
                val acceptResult: Either<IdPublicProfile, Exception>? = null
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Returns a copy carrying the accept outcome. Args is rebuilt from this instance's
             * fields, so pid, pt and all three dates carry over, and because equals looks only at
             * account, the copy equals the original.
             */
            fun withAcceptResult(acceptResult: Either<IdPublicProfile, Exception>): FriendRequestCreated {
                return FriendRequestCreated(account, name, image, Args(pid, pt, issuedAt, expiration, notBefore), acceptResult)
            }

            /**
             * Only the requesting account decides equality, so a re-sent request from the same
             * account, or a copy with a different acceptResult, compares equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestCreated

                if (account != other.account) return false

                return true
            }

            override fun hashCode(): Int {
                return account.hashCode()
            }

            override fun toString(): String {
                return "FriendRequestCreated(account='$account', name=$name)"
            }

            companion object {
                /**
                 * IdSocialAccount.parse on the raw JSON may throw, and any exception becomes a
                 * null result. The name and image fields are optional.
                 */
                fun parse(data: JSONObject, args: Args): FriendRequestCreated? {
                    val account = try {
                        IdSocialAccount.parse(data)
                    } catch (e: Exception) {
                        return null
                    }
                    val name = data.opt("name").takeUnless { it == JSONObject.NULL } as? String
                    val avatarImage = data.opt("avatarImage").takeUnless { it == JSONObject.NULL } as? String
                    val imageURL = data.opt("imageURL").takeUnless { it == JSONObject.NULL } as? String
                    return FriendRequestCreated(account, name, ProfileImage.create(avatarImage, imageURL), args)
                }

                /**
                 * The account comes from requesterAccount, and an empty requesterName becomes
                 * null. The sender image is passed whole to ProfileImage.create.
                 */
                fun parse(message: NotificationFriendRequestCreated, args: Args): FriendRequestCreated? {
                    val account = IdSocialAccount.parse(message.requesterAccount) ?: return null
                    val name = message.requesterName?.takeUnless { it.isEmpty() }
                    return FriendRequestCreated(account, name, ProfileImage.create(message.requesterImage), args)
                }
            }
        }

        class DonationReceived(
                val shopItem: IdShopItem,
                val token: String,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Equality uses only shopItem and ignores the token, so two donations of equal items
             * compare equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as DonationReceived

                if (shopItem != other.shopItem) return false

                return true
            }

            override fun hashCode(): Int {
                return shopItem.hashCode()
            }

            companion object {
                /**
                 * Any exception from the IdShopItem constructor becomes null and rejects the
                 * notification. A string token is also required.
                 */
                fun parse(data: JSONObject, args: Args): DonationReceived? {
                    val shopItem = try {
                        IdShopItem(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                    val token = data.opt("token").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    return DonationReceived(shopItem, token, args)
                }

                /**
                 * Same rules as the JSON parser. The item comes from the message's shopItem, and
                 * an empty token counts as missing.
                 */
                fun parse(message: NotificationDonationReceived, args: Args): DonationReceived? {
                    val shopItem = try {
                        IdShopItem(message.shopItem)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                    val token = message.token?.takeUnless { it.isEmpty() } ?: return null
                    return DonationReceived(shopItem, token, args)
                }
            }
        }

        class ItemAddedToInventory(
                val shopItem: IdShopItem,
                val imageKey: String,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Compares shopItem and imageKey, and hashCode combines the same two fields.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as ItemAddedToInventory

                if (shopItem != other.shopItem) return false
                if (imageKey != other.imageKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = shopItem.hashCode()
                result = 31 * result + imageKey.hashCode()
                return result
            }
        }

        class RequestFailed(
                val messageKey: String,
                val imageKey: String,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Compares messageKey and imageKey, and hashCode combines the same two fields.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as RequestFailed

                if (messageKey != other.messageKey) return false
                if (imageKey != other.imageKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + imageKey.hashCode()
                return result
            }
        }

        class PurchasesReceived(
                val product: IdShopProduct?,
                val productQuantity: Int,
                val shopItems: List<IdShopItem>,
                val token: String,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Returns a copy with the item list replaced, keeping product, quantity, token and
             * metadata. Because equals compares only shopItems, the copy equals the original only
             * when the two lists are equal.
             */
            fun withShopItems(shopItems: List<IdShopItem>): PurchasesReceived {
                return PurchasesReceived(product, productQuantity, shopItems, token, Args(pid, pt, issuedAt, expiration, notBefore))
            }

            /**
             * Only the item list decides equality; product, quantity and token are ignored.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as PurchasesReceived

                if (shopItems != other.shopItems) return false

                return true
            }

            override fun hashCode(): Int {
                return shopItems.hashCode()
            }

            companion object {
                /**
                 * The product is optional: a missing "product" key makes getJSONObject throw, and
                 * any failure simply leaves product null without rejecting the notification.
                 */
                fun parse(data: JSONObject, args: Args): PurchasesReceived? {
                    val product = try {
                        IdShopProduct(data.getJSONObject("product"))
                    } catch (e: Exception) {
                        null
                    }
                    // productQuantity falls back to 1 when it is absent or not an Int. A value
                    // such as 2.5 is read as a Double and also yields 1.
                    val productQuantity = data.opt("productQuantity").takeUnless { it == JSONObject.NULL } as? Int ?: 1
                    // Unlike product, the item array is required. A missing "items" key or any
                    // exception from IdShopItem.parse rejects the whole notification.
                    val shopItems = try {
                        IdShopItem.parse(data.getJSONArray("items"))
                    } catch (e: Exception) {
                        null
                    } ?: return null
                    val token = data.opt("token").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    return PurchasesReceived(product, productQuantity, shopItems, token, args)
                }

                /**
                 * productQuantity is taken from the message as is, so the JSON fallback of 1 does
                 * not apply. An empty or wholly unparseable item list still produces a
                 * notification here, unlike the JSON path.
                 */
                fun parse(message: NotificationPurchasesReceived, args: Args): PurchasesReceived? {
                    val product = try {
                        IdShopProduct(message.product)
                    } catch (e: Exception) {
                        null
                    }
                    val productQuantity = message.productQuantity
                    val token = message.token?.takeUnless { it.isEmpty() } ?: return null
                    // Items that fail to parse are skipped
                    val shopItems = message.shopItemsList.mapNotNull {
                        try {
                            IdShopItem(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    return PurchasesReceived(product, productQuantity, shopItems, token, args)
                }
            }
        }

        /**
         * Both parse functions create a Promotion with data left null. The display content is
         * attached afterwards through withData.
         */
        class Promotion(
                val dataJsonUrl: String,
                val token: String,
                args: Args,
                val data: Data? = null
        ) : VisibleNotification(args) {
            /**
             * Each of these getters forwards to data and returns null until withData has supplied
             * it.
             */
            val link: String?
                get() = data?.link

            val iconUrl: String?
                get() = data?.iconUrl

            val backgroundIconUrl: String?
                get() = data?.backgroundIconUrl

            val localization: Localization?
                get() = data?.localization

            val backgroundUrl: String?
                get() = data?.backgroundUrl

            val openButtonBackgroundUrl: String?
                get() = data?.openButtonBackgroundUrl

            val dismissButtonBackgroundUrl: String?
                get() = data?.dismissButtonBackgroundUrl

            val messageStyle: TextStyle?
                get() = data?.messageStyle

            val openButtonStyle: TextStyle?
                get() = data?.openButtonStyle

            val dismissButtonStyle: TextStyle?
                get() = data?.dismissButtonStyle

            override val muteable: Boolean = false

            /**
             * Expects the content under a "v2" object. link, iconUrl and a resolvable localization
             * are required, and every other field is optional. The result keeps dataJsonUrl, token
             * and the metadata, so it equals this instance. Style parsing is not wrapped in a try,
             * so an exception from TextStyle.parse propagates to the caller.
             */
            fun withData(data: JSONObject): Promotion? {
                val v2 = data.optJSONObject("v2") ?: return null
                val link = v2.opt("link").takeUnless { it == JSONObject.NULL } as? String ?: return null
                val iconUrl = v2.opt("iconUrl").takeUnless { it == JSONObject.NULL } as? String ?: return null
                val backgroundIconUrl = v2.opt("backgroundIconUrl").takeUnless { it == JSONObject.NULL } as? String
                // The localization is null when no language entry matches or an entry lacks one of
                // its three keys, and either case rejects the data.
                val localization = v2.optJSONObject("localizations")?.let { Localization.parse(it) } ?: return null
                val backgroundUrl = v2.opt("backgroundUrl").takeUnless { it == JSONObject.NULL } as? String
                val openButtonBackgroundUrl = v2.opt("openButtonBackgroundUrl").takeUnless { it == JSONObject.NULL } as? String
                val dismissButtonBackgroundUrl = v2.opt("dismissButtonBackgroundUrl").takeUnless { it == JSONObject.NULL } as? String
                val messageStyle = v2.optJSONObject("messageStyle")?.let { TextStyle.parse(it) }
                val openButtonStyle = v2.optJSONObject("openButtonStyle")?.let { TextStyle.parse(it) }
                val dismissButtonStyle = v2.optJSONObject("dismissButtonStyle")?.let { TextStyle.parse(it) }

                return Promotion(dataJsonUrl, token, Args(pid, pt, issuedAt, expiration, notBefore), Data(link,  iconUrl, backgroundIconUrl, localization, backgroundUrl, openButtonBackgroundUrl, dismissButtonBackgroundUrl, messageStyle, openButtonStyle, dismissButtonStyle))
            }

            /**
             * link, iconUrl and localization are non-null here because withData returns null
             * without them.
             */
            data class Data(
                    val link: String,
                    val iconUrl: String,
                    val backgroundIconUrl: String?,
                    val localization: Localization,
                    val backgroundUrl: String?,
                    val openButtonBackgroundUrl: String?,
                    val dismissButtonBackgroundUrl: String?,
                    val messageStyle: TextStyle?,
                    val openButtonStyle: TextStyle?,
                    val dismissButtonStyle: TextStyle?
            )

            /**
             * Every field is optional, and a missing or wrongly typed value is stored as null.
             */
            data class TextStyle(
                    val fontUrl: String?,
                    val textColor: Int?,
                    val textSize: Float?,
                    val lineHeight: Int?,
                    val outline: OutlineStyle?,
                    val shadow: ShadowStyle?
            ) {
                companion object {
                    fun parse(jsonObject: JSONObject): TextStyle {
                        val fontUrl = jsonObject.opt("fontUrl").takeUnless { it == JSONObject.NULL } as? String
                        val textColorString = jsonObject.opt("textColor").takeUnless { it == JSONObject.NULL } as? String
                        // Color.parseColor throws IllegalArgumentException for a string it does
                        // not recognise, and nothing in this parser catches it.
                        val textColor = textColorString?.let{ Color.parseColor(it) }
                        // Integers and doubles are both accepted and widened to Double before
                        // conversion to Float, so 14 becomes 14.0f and 12.5 becomes 12.5f. A
                        // string such as "14" yields null.
                        val textSize = when (val obj = jsonObject.opt("textSize").takeUnless { it == JSONObject.NULL }) {
                            is Int -> obj.toDouble()
                            is Long -> obj.toDouble()
                            is Double -> obj
                            else -> null
                        }?.toFloat()
                        // Only an Int is kept, so a fractional value such as 1.5 is read as a
                        // Double and yields null.
                        val lineHeight = jsonObject.opt("lineHeight").takeUnless { it == JSONObject.NULL } as? Int
                        val outline = jsonObject.optJSONObject("outline")?.let { OutlineStyle.parse(it) }
                        val shadow = jsonObject.optJSONObject("shadow")?.let { ShadowStyle.parse(it) }
                        return TextStyle(fontUrl, textColor, textSize, lineHeight, outline, shadow)
                    }
                }
            }

            data class OutlineStyle(
                    val color: Int,
                    val width: Float
            ) {
                companion object {
                    /**
                     * Both keys are required. getString and getDouble throw JSONException when a
                     * key is missing, and parseColor throws on an unrecognised color.
                     */
                    fun parse(jsonObject: JSONObject): OutlineStyle {
                        return OutlineStyle(Color.parseColor(jsonObject.getString("color")), jsonObject.getDouble("width").toFloat())
                    }
                }
            }

            data class ShadowStyle(
                    val radius: Float,
                    val dx: Float,
                    val dy: Float,
                    val color: Int
            ) {
                companion object {
                    /**
                     * radius, dx, dy and color are all required and throw the same way
                     * OutlineStyle does when a key is missing or the color is unrecognised.
                     */
                    fun parse(jsonObject: JSONObject): ShadowStyle {
                        return ShadowStyle(jsonObject.getDouble("radius").toFloat(), jsonObject.getDouble("dx").toFloat(), jsonObject.getDouble("dy").toFloat(), Color.parseColor(jsonObject.getString("color")))
                    }
                }
            }

            /**
             * The fields are filled from the JSON keys messageKey, openKey and dismissKey
             * respectively.
             */
            data class Localization(
                    val messageText: String,
                    val openButtonText: String,
                    val dismissButtonText: String
            ) {
                companion object {
                    // Alternative localization keys accepted for a configured language code
                    private val LANGUAGE_EQUIVALENTS: Map<String, List<String>> = mapOf(
                            "cn" to listOf("ch", "zh", "zh-cn", "zh-hans"),
                            "cnt" to listOf("cht", "zh-tw", "zh-hant", "zh-hk"),
                            "jp" to listOf("ja"),
                            "kr" to listOf("ko")
                    )

                    /**
                     * Tracing a configured language "CN": it is lowercased to "cn", and the JSON
                     * keys are scanned in iteration order, so a key "zh-Hans" matches because it
                     * lowercases to "zh-hans". If that match is not an object, the lookup falls
                     * back to the key "cn" and then to "en". A language with no equivalents, such
                     * as "fr", tries only "fr" and then "en".
                     */
                    fun parse(jsonObject: JSONObject): Localization? {
                        val language = SupercellId.sharedServices.configuration.language.lowercase(Locale.US)
                        // Equivalent keys first, then the language itself, then English
                        val matchingLanguage = LANGUAGE_EQUIVALENTS[language]?.let { languages ->
                            jsonObject.keys().asSequence().firstOrNull { it.lowercase(Locale.US) in languages }?.let { jsonObject.optJSONObject(it) }
                        } ?: jsonObject.optJSONObject(language) ?: jsonObject.optJSONObject("en")

                        // Returns null when no language entry was found or when any of the three
                        // keys is missing.
                        val localization = matchingLanguage ?: return null
                        val messageKey = localization.opt("messageKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                        val openKey = localization.opt("openKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                        val dismissKey = localization.opt("dismissKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                        return Localization(messageKey, openKey, dismissKey)
                    }
                }
            }

            /**
             * Only dataJsonUrl and token decide equality, so a copy produced by withData equals
             * the undecorated original.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Promotion

                if (dataJsonUrl != other.dataJsonUrl) return false
                if (token != other.token) return false

                return true
            }

            override fun hashCode(): Int {
                var result = dataJsonUrl.hashCode()
                result = 31 * result + token.hashCode()
                return result
            }

            companion object {
                /**
                 * Both token and dataJsonUrl are required, and data starts as null.
                 */
                fun parse(data: JSONObject, args: Args): Promotion? {
                    val token = data.opt("token").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val dataJsonUrl = data.opt("dataJsonUrl").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    return Promotion(dataJsonUrl, token, args)
                }

                /**
                 * Same rules as the JSON parser, with empty strings treated as missing.
                 */
                fun parse(message: NotificationPromotion, args: Args): Promotion? {
                    val token = message.token?.takeUnless { it.isEmpty() } ?: return null
                    val dataJsonUrl = message.dataJsonUrl?.takeUnless { it.isEmpty() } ?: return null
                    return Promotion(dataJsonUrl, token, args)
                }
            }
        }

        class FriendRequestsPending(
                val token: String,
                val from: List<IdPendingFriend>,
                val count: Int,
                val onlyNewRequests: Boolean,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false
            /**
             * Not shown while the window is open, unlike most visible notifications.
             */
            override val showIfWindowOpen: Boolean = false

            /**
             * Compares every field, including the constant muteable flag, and hashCode folds in
             * the same fields in the same order.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestsPending

                if (token != other.token) return false
                if (from != other.from) return false
                if (count != other.count) return false
                if (onlyNewRequests != other.onlyNewRequests) return false
                if (muteable != other.muteable) return false

                return true
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + from.hashCode()
                result = 31 * result + count
                result = 31 * result + onlyNewRequests.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                /**
                 * IdPendingFriend.parse skips non-object entries, so a "from" array holding only
                 * non-objects ends up empty and is rejected on the next line.
                 */
                fun parse(data: JSONObject, args: Args): FriendRequestsPending? {
                    val token = data.opt("token").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val from = data.optJSONArray("from")?.let { IdPendingFriend.parse(it) } ?: return null
                    if (from.isEmpty()) return null
                    // A missing or non-Int count becomes 0, which always fails the check below
                    // once at least one sender is listed. For example, 2 senders with count 5
                    // pass, while count 1 or a missing count returns null.
                    val count = data.opt("count").takeUnless { it == JSONObject.NULL } as? Int ?: 0
                    // The total count can't be lower than the number of listed senders
                    if (count < from.size) return null
                    // onlyNewRequests defaults to false when it is absent or not a boolean.
                    val onlyNewRequests = data.opt("onlyNewRequests").takeUnless { it == JSONObject.NULL } as? Boolean ?: false
                    return FriendRequestsPending(token, from, count, onlyNewRequests, args)
                }

                /**
                 * Applies the same non-empty and count rules as the JSON parser. Count and
                 * onlyNewRequests are read straight from the message.
                 */
                fun parse(message: NotificationFriendRequestsPending, args: Args): FriendRequestsPending? {
                    val token = message.token?.takeUnless { it.isEmpty() } ?: return null
                    val from = IdPendingFriend.parse(message.fromList)
                    if (from.isEmpty()) return null
                    val count = message.count
                    if (count < from.size) return null
                    val onlyNewRequests = message.onlyNewRequests
                    return FriendRequestsPending(token, from, count, onlyNewRequests, args)
                }
            }
        }

        class AddIngameFriends(
                val token: String,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false
            /**
             * Like FriendRequestsPending, this notification is not shown while the window is open.
             */
            override val showIfWindowOpen: Boolean = false

            /**
             * Compares token and the constant muteable flag, and hashCode combines the same two
             * values.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as AddIngameFriends

                if (token != other.token) return false
                if (muteable != other.muteable) return false

                return true
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                /**
                 * Only a string token is required.
                 */
                fun parse(data: JSONObject, args: Args): AddIngameFriends? {
                    val token = data.opt("token").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    return AddIngameFriends(token, args)
                }

                fun parse(message: NotificationAddIngameFriends, args: Args): AddIngameFriends? {
                    val token = message.token?.takeUnless { it.isEmpty() } ?: return null
                    return AddIngameFriends(token, args)
                }
            }
        }

        class Custom(
                val messageKey: String,
                val buttonKey: String?,
                val link: String,
                val logoImageKey: String,
                val gameIconKey: String?,
                args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean = false

            /**
             * Compares all five content fields; the timestamps and pid/pt are ignored.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Custom

                if (messageKey != other.messageKey) return false
                if (buttonKey != other.buttonKey) return false
                if (link != other.link) return false
                if (logoImageKey != other.logoImageKey) return false
                if (gameIconKey != other.gameIconKey) return false

                return true
            }

            /**
             * A null buttonKey or gameIconKey contributes 0 to the hash, matching equals, which
             * treats two nulls as equal.
             */
            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + (buttonKey?.hashCode() ?: 0)
                result = 31 * result + link.hashCode()
                result = 31 * result + logoImageKey.hashCode()
                result = 31 * result + (gameIconKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * messageKey, link and logoImageKey are required, while buttonKey and gameIconKey
                 * may be missing.
                 */
                fun parse(data: JSONObject, args: Args): Custom? {
                    val messageKey = data.opt("messageKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val buttonKey = data.opt("buttonKey").takeUnless { it == JSONObject.NULL } as? String
                    val link = data.opt("link").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val logoImageKey = data.opt("logoImageKey").takeUnless { it == JSONObject.NULL } as? String ?: return null
                    val gameIconKey = data.opt("gameIconKey").takeUnless { it == JSONObject.NULL } as? String
                    return Custom(messageKey, buttonKey, link, logoImageKey, gameIconKey, args)
                }

                /**
                 * Same required and optional fields as the JSON parser, with empty strings treated
                 * as missing.
                 */
                fun parse(message: NotificationCustom, args: Args): Custom? {
                    val messageKey = message.messageKey?.takeUnless { it.isEmpty() } ?: return null
                    val buttonKey = message.buttonKey?.takeUnless { it.isEmpty() }
                    val link = message.link?.takeUnless { it.isEmpty() } ?: return null
                    val logoImageKey = message.logoImageKey?.takeUnless { it.isEmpty() } ?: return null
                    val gameIconKey = message.gameIconKey?.takeUnless { it.isEmpty() }
                    return Custom(messageKey, buttonKey, link, logoImageKey, gameIconKey, args)
                }
            }
        }
    }

    /**
     * Carries only a token and has no display flags.
     */
    class Ping(val token: String, args: Args) : IdNotification(args) {
        companion object {
            /**
             * JSONObject.NULL, a missing key and a non-string value all end the chain with null. A
             * string token, even an empty one, produces a Ping.
             */
            fun parse(data: JSONObject, args: Args): Ping? {
                return data.opt("token").takeUnless { it == JSONObject.NULL }
                        .let { it as? String }
                        ?.let { Ping(it, args) }
            }

            fun parse(message: NotificationPing, args: Args): Ping? {
                return message.token?.takeUnless { it.isEmpty() }?.let { Ping(it, args) }
            }
        }
    }

    class FriendRequestAccepted(val friend: IdFriend, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Delegates entirely to IdFriend.parseFriend, and a null result from it means no
             * notification.
             */
            fun parse(data: JSONObject, args: Args): FriendRequestAccepted? {
                return IdFriend.parseFriend(data)?.let { FriendRequestAccepted(it, args) }
            }

            /**
             * Reads the friend from the message's requestee field.
             */
            fun parse(message: NotificationFriendRequestAccepted, args: Args): FriendRequestAccepted? {
                return IdFriend.parseFriend(message.requestee)?.let { FriendRequestAccepted(it, args) }
            }
        }
    }

    class FriendRequestRejected(val account: IdSocialAccount, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Any exception from IdSocialAccount.parse becomes null rather than propagating.
             */
            fun parse(data: JSONObject, args: Args): FriendRequestRejected? {
                val account = try {
                    IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }
                return FriendRequestRejected(account, args)
            }

            /**
             * Reads the account from requesteeAccount.
             */
            fun parse(message: NotificationFriendRequestRejected, args: Args): FriendRequestRejected? {
                val account = IdSocialAccount.parse(message.requesteeAccount) ?: return null
                return FriendRequestRejected(account, args)
            }
        }
    }

    class FriendRequestCancelled(val account: IdSocialAccount, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Same shape as FriendRequestRejected: parse failures become null.
             */
            fun parse(data: JSONObject, args: Args): FriendRequestCancelled? {
                val account = try {
                    IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }
                return FriendRequestCancelled(account, args)
            }

            /**
             * Reads the account from requesterAccount.
             */
            fun parse(message: NotificationFriendRequestCancelled, args: Args): FriendRequestCancelled? {
                val account = IdSocialAccount.parse(message.requesterAccount) ?: return null
                return FriendRequestCancelled(account, args)
            }
        }
    }

    class FriendRemoved(val account: IdSocialAccount, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Same shape as the other account-only notifications: parse failures become null.
             */
            fun parse(data: JSONObject, args: Args): FriendRemoved? {
                val account = try {
                    IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }
                return FriendRemoved(account, args)
            }

            /**
             * Reads the account from removedAccount.
             */
            fun parse(message: NotificationFriendRemoved, args: Args): FriendRemoved? {
                val account = IdSocialAccount.parse(message.removedAccount) ?: return null
                return FriendRemoved(account, args)
            }
        }
    }

    class DonationAccepted(val id: String, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Requires a string "id"; a missing key, JSONObject.NULL or a non-string value yields
             * null.
             */
            fun parse(data: JSONObject, args: Args): DonationAccepted? {
                return data.opt("id").takeUnless { it == JSONObject.NULL }
                        .let { it as? String }
                        ?.let { DonationAccepted(it, args) }
            }

            /**
             * An empty id counts as missing.
             */
            fun parse(message: NotificationDonationAccepted, args: Args): DonationAccepted? {
                return message.id?.takeUnless { it.isEmpty() }?.let { DonationAccepted(it, args) }
            }
        }
    }

    class DonationRejected(val id: String, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Same id rule as DonationAccepted.
             */
            fun parse(data: JSONObject, args: Args): DonationRejected? {
                return data.opt("id").takeUnless { it == JSONObject.NULL }
                        .let { it as? String }
                        ?.let { DonationRejected(it, args) }
            }

            fun parse(message: NotificationDonationRejected, args: Args): DonationRejected? {
                return message.id?.takeUnless { it.isEmpty() }?.let { DonationRejected(it, args) }
            }
        }
    }

    class InviteToPlayRejected(val inviteeAccount: IdSocialAccount, args: Args) : IdNotification(args) {
        companion object {
            /**
             * Unlike InviteToPlay, the application is needed only when no account id is present,
             * and an unrecognised application name is then treated as missing.
             */
            fun parse(data: JSONObject, args: Args): InviteToPlayRejected? {
                val inviteeAccountId = data.opt("inviteeAccountId").takeUnless { it == JSONObject.NULL } as? String
                val inviteeAppAccount = data.opt("inviteeApplicationAccount").takeUnless { it == JSONObject.NULL } as? String
                val inviteeApp = (data.opt("inviteeApplication").takeUnless { it == JSONObject.NULL } as? String)?.let { IdApp.parse(it) }
                val inviteeAccount = when (inviteeAccountId) {
                    null -> {
                        // With no account id, both the application account and a recognised
                        // application are required.
                        if (inviteeAppAccount == null || inviteeApp == null) return null
                        IdSocialAccount.AppAccount(IdAppAccount(inviteeAppAccount, inviteeApp))
                    }

                    else -> IdSocialAccount.Scid(inviteeAccountId)
                }
                return InviteToPlayRejected(inviteeAccount, args)
            }

            /**
             * The protobuf account parser decides the account kind, and a null result rejects the
             * notification.
             */
            fun parse(message: NotificationInviteToPlayRejected, args: Args): InviteToPlayRejected? {
                val inviteeAccount = IdSocialAccount.parse(message.inviteeAccount) ?: return null
                return InviteToPlayRejected(inviteeAccount, args)
            }
        }
    }

    companion object {
        /**
         * Returns null at the first missing piece: an undecodable token, no "payload" object, no
         * string "type", no "data" object, or neither pid nor pt. The type is uppercased, so
         * "ping" dispatches as "PING".
         */
        fun parse(notificationToken: String): IdNotification? {
            val tokenData = JwtUtil.getBody(notificationToken) ?: return null
            val payload = tokenData.optJSONObject("payload") ?: return null
            val type = payload.opt("type").takeUnless { it == JSONObject.NULL }?.let { it as? String }?.uppercase(Locale.US) ?: return null
            val data = payload.optJSONObject("data") ?: return null
            val pid = tokenData.opt("pid").takeUnless { it == JSONObject.NULL } as? String
            val pt = tokenData.opt("pt").takeUnless { it == JSONObject.NULL } as? String
            if (pid == null && pt == null) return null
            // Token timestamps are in seconds
            val iat = when (val obj = tokenData.opt("iat").takeUnless { it == JSONObject.NULL }) {
                is Int -> obj.toLong()
                is Long -> obj
                else -> null
            }
            // A missing or non-integer iat falls back to the current time. An iat of 120 becomes
            // Date(120_000).
            val issuedAt = iat?.let { Date(it * 1000) } ?: Date()
            val exp = when (val obj = tokenData.opt("exp").takeUnless { it == JSONObject.NULL }) {
                is Int -> obj.toLong()
                is Long -> obj
                else -> null
            }
            // Without an expiration the notification stays valid for one day
            val expiration = exp?.let { Date(it * 1000) } ?: Date(Date().time + 86_400_000)
            // Unlike iat and exp, notBefore is read from the payload rather than the token body.
            // It is also in seconds and defaults to the current time.
            val notBefore = when (val obj = payload.opt("notBefore").takeUnless { it == JSONObject.NULL }) {
                is Int -> obj.toLong()
                is Long -> obj
                else -> null
            }?.let { Date(it * 1000) } ?: Date()
            val args = Args(pid, pt, issuedAt, expiration, notBefore)
            // "PROMOTION_V1" and "PROMOTION" both map to Promotion, and "ITEMS_ADDED_V1" maps to
            // PurchasesReceived. Any type string not listed here yields null.
            return when (type) {
                "FRIEND_REQUEST_ACCEPTED" -> FriendRequestAccepted.parse(data, args)
                "FRIEND_REQUESTS_PENDING" -> VisibleNotification.FriendRequestsPending.parse(data, args)
                "FRIEND_REQUEST_CREATED" -> VisibleNotification.FriendRequestCreated.parse(data, args)
                "FRIEND_REQUEST_REJECTED" -> FriendRequestRejected.parse(data, args)
                "FRIEND_REQUEST_CANCELLED" -> FriendRequestCancelled.parse(data, args)
                "FRIEND_REMOVED" -> FriendRemoved.parse(data, args)
                "DONATION_RECEIVED_V1" -> VisibleNotification.DonationReceived.parse(data, args)
                "DONATION_REJECTED" -> DonationRejected.parse(data, args)
                "DONATION_ACCEPTED" -> DonationAccepted.parse(data, args)
                "INVITE_TO_PLAY" -> VisibleNotification.InviteToPlay.parse(data, args)
                "INVITE_TO_PLAY_REJECTED" -> InviteToPlayRejected.parse(data, args)
                "ITEMS_ADDED_V1" -> VisibleNotification.PurchasesReceived.parse(data, args)
                "PING" -> Ping.parse(data, args)
                "ADD_IN_GAME_FRIENDS" -> VisibleNotification.AddIngameFriends.parse(data, args)
                "PROMOTION_V1", "PROMOTION" -> VisibleNotification.Promotion.parse(data, args)
                "CUSTOM" -> VisibleNotification.Custom.parse(data, args)
                else -> null
            }
        }

        /**
         * pid and pt come from the current configuration rather than the message. Missing
         * timestamps get the same defaults as the token path: now, now plus one day, and now.
         */
        fun parse(message: NotificationMessage): IdNotification? {
            val pid = SupercellId.sharedServices.configuration.gameAccountPid
            val pt = SupercellId.sharedServices.configuration.gameAccountPt
            val issuedAt = if (message.hasIssuedAt()) message.issuedAt.date() else Date()
            val expiration = if (message.hasExpiration()) message.expiration.date() else Date(Date().time + 86_400_000)
            val notBefore = if (message.hasNotBefore()) message.notBefore.date() else Date()
            val args = Args(pid, pt, issuedAt, expiration, notBefore)
            // A null kindCase returns null. The else branch covers the not-set case and any kind
            // not listed here.
            return when (message.kindCase ?: return null) {
                NotificationMessage.KindCase.INVITE_TO_PLAY_RECEIVED -> VisibleNotification.InviteToPlay.parse(message.inviteToPlayReceived, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_CREATED -> VisibleNotification.FriendRequestCreated.parse(message.friendRequestCreated, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_ACCEPTED -> FriendRequestAccepted.parse(message.friendRequestAccepted, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_REJECTED -> FriendRequestRejected.parse(message.friendRequestRejected, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_CANCELLED -> FriendRequestCancelled.parse(message.friendRequestCancelled, args)
                NotificationMessage.KindCase.FRIEND_REMOVED -> FriendRemoved.parse(message.friendRemoved, args)
                NotificationMessage.KindCase.FRIEND_REQUESTS_PENDING -> VisibleNotification.FriendRequestsPending.parse(message.friendRequestsPending, args)
                NotificationMessage.KindCase.ADD_INGAME_FRIENDS -> VisibleNotification.AddIngameFriends.parse(message.addIngameFriends, args)
                NotificationMessage.KindCase.PROMOTION -> VisibleNotification.Promotion.parse(message.promotion, args)
                NotificationMessage.KindCase.DONATION_ACCEPTED -> DonationAccepted.parse(message.donationAccepted, args)
                NotificationMessage.KindCase.DONATION_REJECTED -> DonationRejected.parse(message.donationRejected, args)
                NotificationMessage.KindCase.DONATION_RECEIVED -> VisibleNotification.DonationReceived.parse(message.donationReceived, args)
                NotificationMessage.KindCase.PURCHASES_RECEIVED -> VisibleNotification.PurchasesReceived.parse(message.purchasesReceived, args)
                NotificationMessage.KindCase.CUSTOM -> VisibleNotification.Custom.parse(message.custom, args)
                NotificationMessage.KindCase.INVITE_TO_PLAY_REJECTED -> InviteToPlayRejected.parse(message.inviteToPlayRejected, args)
                NotificationMessage.KindCase.PING -> Ping.parse(message.ping, args)
                else -> null
            }
        }
    }
}
