/*
 * Binds localized text, hints and images to Android views through asynchronous lookups on
 * SupercellId.sharedServices.localAssets or NetworkUtil, and lets only the newest request per view
 * update that view. Each setter builds a callback object, stores it in one of three synchronized
 * weak-keyed maps under the view, and only then starts the lookup. When the callback fires, it
 * resolves the view through a WeakReference and drops the result unless it is still that view's
 * entry in the map. Text setters first rewrite bracketed expressions in the fetched string. Image
 * setters fall back from a URL to an avatar and then to the unknown-user asset, fading in results
 * marked EXTERNAL.
 */
package com.sellerex.id.ui.remoteassets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Weak keys let a discarded TextView be collected together with its pending callback, and the
 * synchronized wrapper serializes access to the map.
 */
private val lastTextViewTextKeyCallbacks: MutableMap<TextView, (String) -> Unit> =
    Collections.synchronizedMap(WeakHashMap())

/**
 * Same latest-request registry as for text, but for EditText hints set through setHintKey.
 */
private val lastEditTextHintKeyCallbacks: MutableMap<EditText, (String) -> Unit> =
    Collections.synchronizedMap(WeakHashMap())

// Holds both drawable and bitmap callbacks; only the latest one per view may update it
private val lastImageViewSrcKeyCallbacks: MutableMap<ImageView, Function2<*, AssetLocation, Unit>> =
    Collections.synchronizedMap(WeakHashMap())

/**
 * The vararg pairs are turned into a map with toMap, so if a key appears twice the later pair
 * wins.
 */
fun TextView.setTextKey(
    textKey: String,
    vararg replacements: Pair<String, CharSequence>,
    fallback: ((argKey: String) -> CharSequence?)? = null
) = setTextKey(textKey, replacements.toMap(), fallback)

/**
 * The optional callback sees the raw string before any replacement. Each bracketed name is
 * replaced by its map value, else by the fallback, else by nothing. For example, "Hi [name]!" with
 * name to "Ann" gives "Hi Ann!", and with neither source it gives "Hi !".
 */
fun TextView.setTextKey(
    textKey: String,
    replacements: Map<String, CharSequence?>,
    fallback: ((argKey: String) -> CharSequence?)? = null,
    callback: ((TextView, CharSequence) -> Unit)? = null
) = setTextKey(textKey) { tv, text ->
    callback?.invoke(tv, text)

    text.replaceExpressions { value, builder ->
        var textToAppend = replacements[value]
        if (textToAppend == null) {
            textToAppend = fallback?.invoke(value)
        }
        if (textToAppend != null) {
            builder.append(textToAppend)
        }
    }
}

/**
 * Every bracketed name is shown in bold as written, with no lookup: "Tap [Play]" becomes "Tap "
 * followed by bold "Play".
 */
fun TextView.setTextKeyBoldReplacements(textKey: String) = setTextKey(textKey) { _, text ->
    text.replaceExpressions { value, builder ->
        builder.append(value.bold())
    }
}

/**
 * Uses the regex-based replaceExpressions, so only labels followed by ${...} blocks get spans. A
 * link movement method is installed only when a URLSpan exists and none is already set.
 */
fun TextView.setTextKeyWithModifiers(textKey: String, @ColorInt highlightColor: Int? = null) =
    setTextKey(textKey) { _, text ->
        val value = text.replaceExpressions(highlightColor)
        val hasUrl = value.getSpans(0, value.length, URLSpan::class.java).isNotEmpty()
        if (hasUrl) {
            movementMethod = movementMethod ?: LinkMovementMethod.getInstance()
            linksClickable = true;
        }
        value
    }

/**
 * Wraps the text in <b> tags and parses it as HTML, using the flagged overload on API 24 and later
 * and the deprecated one before that.
 */
internal fun String.bold(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml("<b>$this</b>", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
} else {
    @Suppress("DEPRECATION")
    Html.fromHtml("<b>$this</b>")
}

/**
 * Each bracketed name is appended with the caller's span object and flags through appendText.
 */
fun TextView.setTextKeyLinkSpanned(
    textKey: String,
    what: Any,
    flags: Int
) = setTextKey(textKey) { _, text ->
    text.replaceExpressions { value, builder ->
        builder.appendText(value, what, flags)
    }
}

/**
 * cb runs twice: first with the raw string, then with the replaced text. The URL is looked up
 * synchronously for every bracket, and when instantString gives null the name is appended as plain
 * text with no span.
 */
fun TextView.setTextKeyURLSpan(
    textKey: String,
    urlKey: String,
    cb: ((TextView, CharSequence) -> Unit)? = null
) = setTextKey(textKey) { tv, text ->
    cb?.invoke(tv, text)
    val value = text.replaceExpressions { value, builder ->
        SupercellId.sharedServices.localAssets.instantString(urlKey)?.also { url ->
            builder.appendText(value, URLSpan(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } ?: run {
            builder.append(value)
        }
    }
    cb?.invoke(tv, value)
    value
}

/**
 * Picks the largest unit that fits and truncates the count. A 90-minute diff gives the hour key
 * with time 1, 10 days gives the week key with 1, and 45 days gives the month key with 1. A future
 * date makes diff negative and lands in the minute branch: -5 minutes gives -5.
 */
fun TextView.setTextKeyTimeAgo(date: Date) {
    val now = Calendar.getInstance().time
    val diff = now.time - date.time
    val (key, time) = when {
        diff < TimeUnit.HOURS.toMillis(1) ->
            "date_util_time_ago_minute" to diff / TimeUnit.MINUTES.toMillis(1)
        diff < TimeUnit.DAYS.toMillis(1) ->
            "date_util_time_ago_hour" to diff / TimeUnit.HOURS.toMillis(1)
        diff < TimeUnit.DAYS.toMillis(7) ->
            "date_util_time_ago_day" to diff / TimeUnit.DAYS.toMillis(1)
        diff < TimeUnit.DAYS.toMillis(30) ->
            "date_util_time_ago_week" to diff / TimeUnit.DAYS.toMillis(7)
        diff < TimeUnit.DAYS.toMillis(365) ->
            "date_util_time_ago_month" to diff / TimeUnit.DAYS.toMillis(30)
        else ->
            "date_util_time_ago_year" to diff / TimeUnit.DAYS.toMillis(365)
    }
    // The count is passed as a string under the "time" placeholder.
    setTextKey(
        textKey = key, replacements = mapOf(
            "time" to "" + time
        )
    )
}

/**
 * Splits the time left into whole days and leftover hours. For 2 days 5 hours ahead, days is 2 and
 * hours is 5, and the days key is used. For 3 hours ahead, days is 0, so the hours key shows 3.
 * Past dates give negative values, which max clamps to 0.
 */
fun TextView.setTextKeyEndsIn(date: Date) {
    val now = Calendar.getInstance().time
    val diff = date.time - now.time
    val hours = max(0L, diff % TimeUnit.DAYS.toMillis(1) / TimeUnit.HOURS.toMillis(1))
    val days = max(0L, TimeUnit.MILLISECONDS.toDays(diff))
    setTextKey(
        textKey = if (days > 0) {
            "date_util_ends_in_days"
        } else {
            "date_util_ends_in_hours"
        },
        replacements = mapOf(
            "hours" to "$hours",
            "days" to "$days"
        )
    )
}

/**
 * This is the base every text setter builds on. cb may transform the fetched string, and when it
 * returns null the raw string is shown.
 */
fun TextView.setTextKey(textKey: String, cb: ((TextView, String) -> CharSequence?)? = null) {
    val weakView = WeakReference(this)
    // An anonymous object rather than a lambda, so that `this` inside invoke is the callback
    // itself and can be compared with the registered entry.
    val newCb = object : (String) -> Unit {
        override fun invoke(value: String) {
            val view = weakView.get() ?: return
            // A newer setTextKey or clearPendingTextKey on this view has replaced or removed this
            // callback, so this result is stale.
            if (this != lastTextViewTextKeyCallbacks[view]) return
            view.text = cb?.invoke(view, value) ?: value
        }
    }
    // Register before requesting the string, because getString may call back synchronously;
    // registering afterwards would make the identity check in invoke above reject that first value.
    lastTextViewTextKeyCallbacks[this] = newCb
    SupercellId.sharedServices.localAssets.getString(textKey, newCb)
}

/**
 * Later results of pending lookups are then ignored; the text currently shown is left unchanged.
 */
fun TextView.clearPendingTextKey() {
    lastTextViewTextKeyCallbacks.remove(this)
}

/**
 * Turns "[label]${key:arg}" groups into the label text with spans, and copies text between matches
 * as it is. "Read [terms]${url:target}${highlight} now" gives "Read terms now", with a URLSpan
 * and, when a color is given, a colour span on "terms". A null highlight color and unknown keys
 * add nothing.
 */
internal fun CharSequence.replaceExpressions(
    @ColorInt highlightColor: Int?
) = SpannableStringBuilder().apply {
    var lastMatchEnd = 0
    for (match in expressionsRegex.findAll(this@replaceExpressions)) {
        append(this@replaceExpressions.subSequence(lastMatchEnd, match.range.first))
        // range.last is inclusive, so copying resumes one character after the match.
        lastMatchEnd = match.range.last + 1

        val value = match.groupValues[1]
        // groupValues[2] holds the whole run of ${...} blocks, which is split here into key and
        // argument pairs.
        val args = expressionParametersRegex.findAll(match.groupValues[2]).map {
            it.groupValues[1] to it.groupValues[2]
        }
        // start is taken before the label is appended, so each span covers only the label.
        val start = length
        append(value)
        for ((key, arg) in args) {
            when (key) {
                "url" -> {
                    setSpan(URLSpan(arg), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                "highlight" -> {
                    if (highlightColor != null) {
                        setSpan(
                            ForegroundColorSpan(highlightColor),
                            start,
                            length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
    }
    // Copies any text after the last match; with no matches this copies the whole input.
    if (lastMatchEnd < this@replaceExpressions.length) {
        append(this@replaceExpressions.subSequence(lastMatchEnd, this@replaceExpressions.length))
    }
}

/**
 * The label is one or more characters other than '[' inside brackets and must be followed directly
 * by at least one ${name} or ${name:arg} block. Bracketed text without such a block stays literal.
 * Both patterns compile on first use.
 */
private val expressionsRegex by lazy { Regex("""\[([^\[]+)\]((?:\$\{[a-zA-Z]+:?[^\}]*\})+)""") }
/**
 * The key is letters only, followed by an optional colon, then an argument running up to the next
 * '}'.
 */
private val expressionParametersRegex by lazy { Regex("""\$\{([a-zA-Z]+):?([^\}]*)\}""") }

/**
 * Scans character by character. On '[' it gathers text up to the next ']' and hands it to block,
 * which appends whatever it wants; the brackets themselves are never copied. "[]" passes an empty
 * name, and "[a[b]" passes "a[b". An unclosed '[' does not call block, and everything from it to
 * the end is left out.
 */
internal fun CharSequence.replaceExpressions(
    block: (value: String, builder: SpannableStringBuilder) -> Unit
) = SpannableStringBuilder().apply {
    var i = 0
    while (i < this@replaceExpressions.length) {
        var c = this@replaceExpressions[i]
        if (c == '[') {
            i++
            val start = i
            while (i < this@replaceExpressions.length && this@replaceExpressions[i] != ']') {
                i++
            }
            if (i < this@replaceExpressions.length) {
                block.invoke(this@replaceExpressions.subSequence(start, i).toString(), this)
            }
        } else {
            append(c)
        }
        // After a bracket this also steps past the closing ']'.
        i++
    }
    if (i < this@replaceExpressions.length) {
        append(this@replaceExpressions[i])
    }
}

/**
 * Same register-then-request pattern as setTextKey, applied to the hint.
 */
fun EditText.setHintKey(hintKey: String) {
    val weakView = WeakReference(this)
    val newCb = object : (String) -> Unit {
        override fun invoke(value: String) {
            val view = weakView.get() ?: return
            if (this != lastEditTextHintKeyCallbacks[view]) return
            view.hint = value
        }
    }
    lastEditTextHintKeyCallbacks[this] = newCb
    SupercellId.sharedServices.localAssets.getString(hintKey, newCb)
}

/**
 * A result marked EXTERNAL fades in over 300 ms from alpha 0 back to the alpha the view had when
 * the result arrived.
 */
fun ImageView.setSrcKey(srcKey: String, fadeInExternalDrawable: Boolean = true) {
    val weakView = WeakReference(this)
    val newCb = object : (Drawable, AssetLocation) -> Unit {
        override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
            val view = weakView.get() ?: return
            if (this != lastImageViewSrcKeyCallbacks[view]) return
            view.setImageDrawable(drawable)
            if (fadeInExternalDrawable && assetLocation == AssetLocation.EXTERNAL) {
                val curAlpha = view.alpha
                view.alpha = 0F
                view.animate().alpha(curAlpha).setDuration(300L).start()
            }
        }
    }

    // Registered before the request so that a synchronous reply passes the identity check.
    lastImageViewSrcKeyCallbacks[this] = newCb
    SupercellId.sharedServices.localAssets.getDrawable(srcKey, newCb)
}

fun ImageView.setAvatarImage(avatarString: String?, fadeInExternalDrawable: Boolean = true) =
    _setAvatarImage(this, avatarString, fadeInExternalDrawable)

/**
 * A parsable avatar string draws its element from the atlas asset in its gradient colours. A null
 * or unparsable string shows the unknown-user asset in the default colour, or clears the image if
 * that asset is not a BitmapDrawable.
 */
private fun _setAvatarImage(
    iv: ImageView,
    avatarString: String?,
    fadeInExternalDrawable: Boolean
) {
    val wrIv = WeakReference(iv)
    val avatar = avatarString?.let { AvatarElements.extract(it) }
    if (avatar != null) {
        val newCb = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
                val view = wrIv.get() ?: return
                if (this != lastImageViewSrcKeyCallbacks[view]) return
                var bitmap = DrawableUtil.getAvatarBitmap(
                    drawable,
                    avatar.name,
                    avatar.background.startColor,
                    avatar.background.endColor
                )

                if (bitmap != null) {
                    view.setImageBitmap(bitmap)
                    if (fadeInExternalDrawable && assetLocation == AssetLocation.EXTERNAL) {
                        val curAlpha = view.alpha
                        view.alpha = 0F
                        view.animate().alpha(curAlpha).setDuration(300L).start()
                    }
                } else {
                    // This retries on the unknown-user path. The retry registers a new callback,
                    // so this one becomes stale.
                    view.setAvatarImage(null, fadeInExternalDrawable)
                }
            }
        }
        // The map is shared with setSrcKey and the URL setters, so any later image request on this
        // view wins.
        lastImageViewSrcKeyCallbacks[iv] = newCb
        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.ATLAS_ASSET_NAME, newCb)
    } else {
        val newCb = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
                val view = wrIv.get() ?: return
                if (this != lastImageViewSrcKeyCallbacks[view]) return
                if (drawable is BitmapDrawable) {
                    view.setImageBitmap(
                        DrawableUtil.getAvatarBitmap(
                            drawable.bitmap,
                            AvatarElements.DEFAULT_COLOR,
                            AvatarElements.DEFAULT_COLOR
                        )
                    )
                    if (fadeInExternalDrawable && assetLocation == AssetLocation.EXTERNAL) {
                        val curAlpha = view.alpha
                        view.alpha = 0F
                        view.animate().alpha(curAlpha).setDuration(300L).start()
                    }
                } else {
                    view.setImageDrawable(null)
                }
            }
        }
        lastImageViewSrcKeyCallbacks[iv] = newCb
        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.UNKNOWN_USER_ASSET_NAME, newCb)
    }
}

fun ShapeableImageView.setUrlAvatarImage(url: String?, fadeInExternalDrawable: Boolean = true) =
    _setUrlAvatarImage(this, url, fadeInExternalDrawable)

/**
 * The image is cleared at once, so an old picture is not shown while the load runs. A null URL
 * goes straight to the unknown-user avatar.
 */
private fun _setUrlAvatarImage(
    iv: ImageView,
    url: String?,
    fadeInExternalDrawable: Boolean = true
) {
    val wrIv = WeakReference(iv)
    iv.setImageDrawable(null)
    if (url == null) {
        iv.setAvatarImage(null, fadeInExternalDrawable)
        return
    }

    val newCb = object : (Bitmap?, AssetLocation) -> Unit {
        override fun invoke(bitmap: Bitmap?, assetLocation: AssetLocation) {
            val view = wrIv.get() ?: return
            if (this != lastImageViewSrcKeyCallbacks[view]) return
            if (bitmap != null) {
                view.setImageBitmap(bitmap)
                if (fadeInExternalDrawable && assetLocation == AssetLocation.EXTERNAL) {
                    val curAlpha = view.alpha
                    view.alpha = 0F
                    view.animate().alpha(curAlpha).setDuration(300L).start()
                }
            } else {
                view.setAvatarImage(null, fadeInExternalDrawable)
            }
        }
    }

    lastImageViewSrcKeyCallbacks[iv] = newCb

    // Timing decides the fade: a 40 ms reply counts as stored and is not faded, while a 250 ms
    // reply counts as EXTERNAL and is faded. Errors report null with CACHE, which falls back to
    // the unknown-user avatar without fading.
    val startTime = System.currentTimeMillis()
    NetworkUtil.getBitmap(url).subscribeUiWith(
        iv,
        { _, bitmap ->
            val endTime = System.currentTimeMillis()
            // A quick response is treated as coming from local storage
            val assetLocation = if (endTime - startTime < 100) {
                AssetLocation.PERSISTENT_STORAGE
            } else {
                AssetLocation.EXTERNAL
            }
            newCb.invoke(bitmap, assetLocation)
        }, { _, _ ->
            newCb.invoke(null, AssetLocation.CACHE)
        }
    )
}

/**
 * Only the Avatar and Image subtypes supply values. A null image or any other subtype leaves both
 * values null, which leads to the unknown-user avatar.
 */
fun ImageView.setProfileImage(image: ProfileImage?, fadeInExternalDrawable: Boolean = true) =
    _setProfileImage(
        iv = this,
        avatarImage = (image as? ProfileImage.Avatar)?.avatarImage,
        imageUrl = (image as? ProfileImage.Image)?.url,
        fadeInExternalDrawable = fadeInExternalDrawable
    )

/**
 * UnderReviewImage passes its URL separately, so it takes priority over a regular image URL.
 */
fun ImageView.setMyProfileImage(image: MyProfileImage?, fadeInExternalDrawable: Boolean = true) =
    _setProfileImage(
        iv = this,
        avatarImage = (image as? MyProfileImage.Avatar)?.avatarImage,
        imageUrl = (image as? MyProfileImage.Image)?.url,
        underReviewImageUrl = (image as? MyProfileImage.UnderReviewImage)?.url,
        fadeInExternalDrawable = fadeInExternalDrawable
    )

/**
 * Loads underReviewImageUrl, else imageUrl. When neither is set, or the bitmap comes back null, it
 * shows avatarImage through setAvatarImage. Load timing and fading work as in _setUrlAvatarImage.
 */
private fun _setProfileImage(
    iv: ImageView,
    avatarImage: String?,
    imageUrl: String?,
    underReviewImageUrl: String? = null,
    fadeInExternalDrawable: Boolean = true
) {
    val wrIv = WeakReference(iv)
    iv.setImageDrawable(null)

    val realImageUrl = underReviewImageUrl ?: imageUrl
    if (realImageUrl == null) {
        iv.setAvatarImage(avatarImage, fadeInExternalDrawable)
        return
    }

    val newCb = object : (Bitmap?, AssetLocation) -> Unit {
        override fun invoke(bitmap: Bitmap?, assetLocation: AssetLocation) {
            val view = wrIv.get() ?: return
            if (this != lastImageViewSrcKeyCallbacks[view]) return
            if (bitmap != null) {
                view.setImageBitmap(bitmap)
                if (fadeInExternalDrawable && assetLocation == AssetLocation.EXTERNAL) {
                    val curAlpha = view.alpha
                    view.alpha = 0F
                    view.animate().alpha(curAlpha).setDuration(300L).start()
                }
            } else {
                view.setAvatarImage(avatarImage, fadeInExternalDrawable)
            }
        }
    }

    lastImageViewSrcKeyCallbacks[iv] = newCb

    val startTime = System.currentTimeMillis()
    NetworkUtil.getBitmap(realImageUrl).subscribeUiWith(
        iv,
        { _, bitmap ->
            val endTime = System.currentTimeMillis()
            // A quick response is treated as coming from local storage
            val assetLocation = if (endTime - startTime < 100) {
                AssetLocation.PERSISTENT_STORAGE
            } else {
                AssetLocation.EXTERNAL
            }
            newCb.invoke(bitmap, assetLocation)
        },
        { _, _ ->
            newCb.invoke(null, AssetLocation.CACHE)
        }
    )
}

/**
 * Results from pending image requests on this view are then ignored; the image currently shown
 * stays.
 */
fun ImageView.clearPendingImage() {
    lastImageViewSrcKeyCallbacks.remove(this)
}
