/*
 * Shows the user's friends and sent invites, with a progress bar while loading and an error row on
 * failure. Once the view is created, it subscribes to the friends and presences services and
 * requests friends. Every friends or presence emission rebuilds `rows` through updateRows. The
 * `rows` setter switches between the list and the progress bar and passes the rows to
 * FriendsAdapter. Presence changes also notify bound rows, so their `onUpdate` closures refresh
 * online status. While the fragment is resumed, a fixed-rate timer can re-request friends.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.join
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.math.max

private val divider = DividerRow()

/**
 * False for the first row or a row that follows a TopRow; for example, a row directly under a
 * TopRow gets no top margin.
 */
internal fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position > 0 && this[position - 1] !is TopRow
}

/**
 * Every row except the last one gets a bottom margin.
 */
internal fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    return position != size - 1
}

/**
 * These take the list explicitly; JvmName gives them JVM names that differ from the extension
 * functions, which compile to static methods with the same parameters.
 */
@JvmName("shouldAddTopMarginOf") internal fun shouldAddTopMargin(rows: List<Row>, position: Int) = rows.shouldAddTopMargin(position)
@JvmName("shouldAddBottomMarginOf") internal fun shouldAddBottomMargin(rows: List<Row>, position: Int) = rows.shouldAddBottomMargin(position)

/**
 * Fills the status label asynchronously: first the game icon from the cache, then the localized
 * game name, then a "playing" text whose game argument is the icon span followed by the name.
 */
internal fun RowAdapter.RowViewHolder.setFriendStatusLabel(
    systemImageCache: VariantCache<BitmapDrawable>,
    system: String,
    item: Row
) {
    val textView: TextView = containerView.findViewById(R.id.friendStatusLabel)
    // Clears any earlier pending key and text right away, so a recycled holder shows nothing stale
    // while the lookups run.
    textView.clearPendingTextKey()
    textView.text = null
    // Pending callbacks hold the holder only weakly, and the text is written only if the holder is
    // still alive and bound to the same item.
    val holderRef = WeakReference(this)
    systemImageCache.get("AppIcon_$system.png") { systemDrawable ->
        SupercellId.sharedServices.localAssets.getString("game_name_$system") { name ->
            // The holder may have been recycled for another item meanwhile.
            val currentHolder = holderRef.get()
            if (currentHolder != null && currentHolder.item == item) {
                val label: TextView = currentHolder.containerView.findViewById(R.id.friendStatusLabel)
                label.setTextKey(
                        "account_friend_status_playing",
                        "game" to SpannableStringBuilder()
                                .appendText(" ", CenteredImageSpan(systemDrawable), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append(" ")
                                .append(name)
                )
            }
        }
    }
}

/**
 * Same pattern as setFriendStatusLabel, but writes the icon followed by a plain name into the name
 * label with no localized lookup.
 */
private fun RowAdapter.RowViewHolder.setInGameFriendRequestNameLabel(
    systemImageCache: VariantCache<BitmapDrawable>,
    system: String,
    name: String,
    item: Row
) {
    val textView: TextView = containerView.findViewById(R.id.friendNameLabel)
    textView.text = null
    val holderRef = WeakReference(this)
    systemImageCache.get("AppIcon_$system.png") { systemDrawable ->
        val currentHolder = holderRef.get()
        if (currentHolder != null && currentHolder.item == item) {
            val label: TextView = currentHolder.containerView.findViewById(R.id.friendNameLabel)
            label.text = SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(systemDrawable), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(name)
        }
    }
}

// Places a divider between consecutive rows.
private fun addDividers(friends: List<Row>) = friends
        .withIndex()
        .flatMap { (index, row) -> if (index == 0) listOf(row) else listOf(divider, row) }

class FriendsFragment : ViewPagerPageFragment() {
	/**
	 * Exists only between onResume and onPause, and only when periodic refresh is enabled.
	 */
	private var timer: Timer? = null

	private val onFriendsChange = { result: Either<IdFriends, NormalizedError>? -> updateRows(result) }
	/**
	 * Stores the presences, with null treated as empty, then rebuilds the rows from the current
	 * friends state, because online status decides the sort order.
	 */
	private val onPresenceChange = { result: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? -> presences = result ?: emptyMap(); updateRows(SupercellId.sharedServices.friends.state) }

	/**
	 * Uses requireView, so it must only be assigned while the fragment has a view; null shows the
	 * progress bar and hides the list.
	 */
	private var rows: List<Row>? = null
		set(value) {
			field = value
			if (value == null) {
				requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
				requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
			} else {
				requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
				requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
			}
			(requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(value)
		}

	/**
	 * Keyed by account, then by app; the setter notifies bound rows so their status labels
	 * refresh.
	 */
	private var presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> = mapOf()
		set(value) {
			field = value
			(requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.notifyObservers()
		}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_profile_friends, container, false).also {
			// Adds the vertical list padding on top of the list's original top padding.
			it.findViewById<RecyclerView>(R.id.friendsList).originalPaddingTop += resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Reassigns the stored rows so the setter applies visibility to the new view; the adapter
		// does not exist yet, so only visibility changes.
		rows = this.rows
		requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
		requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper(context)
		requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(view.context, this, rows ?: emptyList())
		// Subscriptions start after the adapter exists, so every emission reaches it.
		SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
		SupercellId.sharedServices.presences.onNextUi(onPresenceChange)
		SupercellId.sharedServices.friends.getFriends()
	}

	override fun onResume() {
		super.onResume()
		// A missing or zero refresh rate disables periodic refresh.
		val refreshDelayMillis = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_REFRESH_RATE) ?: 0L
		if (refreshDelayMillis == 0L)
			return
		// Rates below 5000 ms are raised, so 2000 becomes 5000 and 30000 stays 30000.
		val refreshDelayMillisCapped = max(refreshDelayMillis, 5000L)
		// Polling runs only when web-socket presence is off.
		if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
			// fixedRateTimer runs the block on its own background thread, first after one full
			// period and then at that rate.
			timer = fixedRateTimer(name = "profileRefresh", initialDelay = refreshDelayMillisCapped, period = refreshDelayMillisCapped) {
				SupercellId.sharedServices.friends.getFriends()
			}
		}
	}

	override fun onPause() {
		super.onPause()
		// Cancelling and clearing here ensures a later onResume starts a single new timer.
		timer?.cancel()
		timer = null
	}

	override fun onDestroyView() {
		// Removes the same lambda instances that onViewCreated subscribed.
		SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
		SupercellId.sharedServices.presences.unsubscribeOnNext(onPresenceChange)
		super.onDestroyView()
	}

	/**
	 * A success result lists friends, an error result shows the error row, and null shows loading.
	 */
	private fun updateRows(result: Either<IdFriends, NormalizedError>?) {
		when (result) {
			is Either.Left -> updateFriends(result.value)
			is Either.Right -> showError(result.value)
			else -> showLoading()
		}
	}

	private fun updateFriends(friends: IdFriends) {
		val presences = this.presences
		// sortedWith is stable, so the last sort is the primary key: online friends come first,
		// then the emptyStringsLast order, then collator order by name with null names last. An
		// online "Zed" therefore precedes an offline "Amy".
		val friendsSorted = friends
			.friends
			.map { FriendRow(it) }
			.sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator)) { friend -> friend.name })
			.sortedWith(Comparator { friend1: FriendRow, friend2: FriendRow -> emptyStringsLast(friend1.name, friend2.name) })
			.sortedWith(Comparator { friend1, friend2 ->
				val online1 = presences[friend1.account]?.values?.any { it.online } ?: false
				val online2 = presences[friend2.account]?.values?.any { it.online } ?: false
				when {
					online1 && !online2 -> -1
					!online1 && online2 -> 1
					else -> 0
				}
			})
		// Sent invites skip the online sort and use only the name orderings.
		val friendsSentInvites = friends
			.sentInvites
			.map { FriendRow(it) }
			.sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator)) { friend -> friend.name })
			.sortedWith(Comparator { friend1: FriendRow, friend2: FriendRow -> emptyStringsLast(friend1.name, friend2.name) })
		// With no friends, the AddFriends row takes the place of the friends group, so only the
		// invites group can be dropped. Each group gets its dividers, and the groups are joined
		// with PendingRequestsHeader. For example, 0 friends and 2 invites give [AddFriends] and
		// [I1, divider, I2].
		rows = listOfNotNull(
			friendsSorted.takeIf { it.isNotEmpty() } ?: listOf(AddFriends),
			friendsSentInvites
		).map { row -> row.takeIf { it.isNotEmpty() } }
			.filterNotNull()
			.map { row -> addDividers(row) }
			.join(PendingRequestsHeader)
	}

	private fun showError(error: NormalizedError) {
		// The error replaces the whole list with a single retry row.
		rows = listOf(ErrorRow(error))
	}

	private fun showLoading() {
		rows = null
	}

	class FriendsAdapter(
		context: Context,
		fragment: FriendsFragment,
		data: List<Row>
	) : FragmentRowAdapter<FriendsFragment>(fragment, data) {
		/**
		 * Held weakly so pending asset callbacks do not keep the context alive; if it has been
		 * collected, the callback is dropped and `cb` is never called.
		 */
		private val weakContext = WeakReference(context)
		private val systemImageCache = VariantCache<BitmapDrawable> { imageName, cb ->
			SupercellId.sharedServices.localAssets.getDrawable(imageName) { image, _ ->
				val context = weakContext.get() ?: return@getDrawable
				// Only bitmap drawables are used; each becomes a new drawable with fixed square
				// bounds of friend_list_game_icon_size, so the icon span has a known size. Any
				// other drawable type never reaches `cb`.
				val image2 = (image as? BitmapDrawable)?.let { BitmapDrawable(context.resources, it.bitmap) }
				val size = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
				image2?.bounds = Rect(0, 0, size, size)
				image2?.let { cb(it) }
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
			val holder = super.onCreateViewHolder(parent, viewType)
			// Only layouts containing both the online indicator and the friend image get the
			// resize, which runs after the first layout when sizes are known.
			if (holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator) != null &&
				holder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView) != null) {
				holder.containerView.afterLaidOut {
					IndicatorUtil.updateSize(
						holder.containerView.findViewById(R.id.onlineStatusIndicator),
						holder.containerView.findViewById(R.id.friendImageView))
				}
			}
			return holder
		}

		override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {
			val view = holder.containerView
			when (row) {
				is FriendRow -> {
					// Both margins use the list_padding_horizontal dimension: the top one follows
					// shouldAddTopMargin and the bottom one follows shouldAddBottomMargin.
					val marginVertical = if (shouldAddTopMargin(data, position)) {
						view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
					} else {
						0
					}
					val marginHorizontal = if (shouldAddBottomMargin(data, position)) {
						view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
					} else {
						0
					}
					view.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
							roundTopCorners(data, position),
							roundBottomCorners(data, position),
							marginVertical,
							marginHorizontal)
					view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(row.image)
					// Falls back to the tag when there is no name and shows it in gray.
					view.findViewById<TextView>(R.id.friendNameLabel).text = row.name ?: row.tag
					view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(view.context, if (row.name != null) R.color.black else R.color.gray40))
					// Pending rows show a fixed pending label with no presence lookup and hide the
					// playing name and the online indicator.
					if (row.pending) {
						view.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_pending")
						view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.gray60))
						view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
						view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
					} else {
						// Picks the online app with the newest status timestamp: apps online at
						// 100 and 200 give the one at 200. With no online app, the row shows the
						// offline label.
						holder.onUpdate = { _, _ ->
							// Most recently updated online app of this friend
							val onlineApp = fragment.presences[row.account]
								?.filterValues { it.online }
								?.maxByOrNull { it.value._status!!.timestamp }
							if (onlineApp != null) {
								holder.setFriendStatusLabel(systemImageCache, onlineApp.key.game, row)
								view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.black))
								view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = onlineApp.value.username
								view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = if (onlineApp.value.username != null) View.VISIBLE else View.GONE
								view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.VISIBLE
							} else {
								view.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_offline")
								view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.gray60))
								view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
								view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
							}
						}
						// Runs once now so the row shows the current presences before any
						// notification arrives.
						holder.onUpdate?.invoke(null, null)
					}
					// The platform click sound is off because the click plays AudioPlayer's
					// BUTTON_01 effect instead.
					view.isSoundEffectsEnabled = false
					view.setOnClickListener {
						// Opens the public profile with the row's account, name, image,
						// relationship and incoming-request setting.
						fragment.getMainActivity()?.push(PublicProfileFragment.BackStackEntry(
							null,
							row.account,
							row.name,
							row.image,
							row.friend.relationship,
							row.friend.blockIncomingFriendRequests,
							null))
						SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
					}
				}
				// AddFriends is an object, so it is matched by equality rather than by type.
				AddFriends -> {
					view.findViewById<WidthAdjustingMultilineButton>(R.id.addFriendsButton).setOnClickListener {
						fragment.getMainActivity()?.push(InviteFriendsFragment.BackStackEntry())
					}
					// Every bind issues a friends request; once it succeeds, existing sent invites
					// hide the illustration and show the spacer instead.
					SupercellId.sharedServices.friends.getFriends().successUi {
						view.findViewById<ImageView>(R.id.addFriendsIllustration).visibility =
							if (it.sentInvites.isNotEmpty()) View.GONE else View.VISIBLE
						view.findViewById<Space>(R.id.addFriendsSpace).visibility =
							if (it.sentInvites.isNotEmpty()) View.VISIBLE else View.GONE
					}
				}
				is ErrorRow -> {
					// The retry result arrives through onFriendsChange like any other emission.
					view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
						SupercellId.sharedServices.friends.getFriends()
					}
				}
			}
		}
	}
}
