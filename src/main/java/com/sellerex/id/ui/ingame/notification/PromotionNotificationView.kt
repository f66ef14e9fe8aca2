/*
 * Builds a promotion card inside a notification dialog and drives its lifetime. It inflates the
 * layout, fills the message and both buttons from the promotion's localization and styles, and
 * loads optional images, nine-patch backgrounds and fonts from URLs. Each button click disables
 * both buttons, reports an acknowledgement with the promotion token and an analytics event, then
 * fades the card out. The open button also launches the promotion link. onStart and onDismiss
 * report "show" and "dismiss" the same way. Styled text goes through setTextWithStyle, which
 * splits the text into runs by direction and puts spans on each word when an outline or shadow is
 * set.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import androidx.core.widget.TextViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.NinePatchBitmapFactory
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification.VisibleNotification.Promotion
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.applyFixes
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.applyTypeface
import com.sellerex.id.util.dp
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.OutlineAndShadowSpan
import com.sellerex.id.view.RoundedFrameLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred

internal class PromotionNotificationView(
    dialog: NotificationDialog,
    val promotion: Promotion
) : NotificationDialog.NotificationView(dialog, promotion) {

    /**
     * Its context direction comes from the configured RTL flag when the view is created. The run
     * splitting in setTextWithStyle compares each word's direction against this context.
     */
    private val bidiFormatter: BidiFormatter = BidiFormatter.getInstance(SupercellId.sharedServices.configuration.isRTL)

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // attachToRoot is false, so the returned view is not added to parent here; parent only
        // supplies layout params.
        return inflater.inflate(R.layout.dialog_notification_promotion, parent, false)
    }

    override fun onViewCreated(view: View) {
        val dialogContainer = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.applyFixes()

        val openButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton)
        openButton.applyFixes()

        val dismissButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton)
        dismissButton.applyFixes()

        // Each remote image is optional: a null URL or a null request skips it, and the layout
        // keeps its own drawable. The callback receives the view and looks the target up again
        // instead of capturing it.
        promotion.backgroundUrl?.let { url ->
            NetworkUtil.getNinePatchBitmap(url)?.successUiWith(view) { view, ninePatchBitmap ->
                view.findViewById<RoundedFrameLayout>(R.id.backgroundView).background =
                    NinePatchBitmapFactory.createNinePatchDrawable(view.resources, ninePatchBitmap)
            }
        }

        promotion.backgroundIconUrl?.let { url ->
            NetworkUtil.getBitmap(url)?.successUiWith(view) { view, bitmap ->
                view.findViewById<ImageView>(R.id.backgroundIconView)?.setImageBitmap(bitmap)
            }
        }

        promotion.iconUrl?.let { url ->
            NetworkUtil.getBitmap(url)?.successUiWith(view) { view, bitmap ->
                view.findViewById<ImageView>(R.id.iconView)?.setImageBitmap(bitmap)
            }
        }

        // With no localization, all three texts keep their layout defaults and no style is
        // applied; a null style is passed through and handled inside setTextWithStyle.
        promotion.localization?.apply {
            messageTextView.setTextWithStyle(messageText, promotion.messageStyle)
            dismissButton.setTextWithStyle(dismissButtonText, promotion.dismissButtonStyle)
            openButton.setTextWithStyle(openButtonText, promotion.openButtonStyle)
        }

        promotion.openButtonBackgroundUrl?.let { url ->
            NetworkUtil.getNinePatchBitmap(url)?.successUiWith(view) { view, ninePatchBitmap ->
                view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton).background =
                    NinePatchBitmapFactory.createNinePatchDrawable(view.resources, ninePatchBitmap)
            }
        }

        openButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        // Both buttons are disabled first, so a second tap on either one cannot send another
        // acknowledgement or removal. The card is removed before the link is opened.
        openButton.setOnClickListener {
            dismissButton.isEnabled = false
            it.isEnabled = false
            SupercellId.sharedServices.eventApi.setAcknowledged("link", promotion.token)
            SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Open")
            dialog.removeNotificationWithFadeOut(this)
            // Without a link, the click only acknowledges and closes the card.
            promotion.link?.let {
                openUrl(dialog.activity, it)
            }
        }

        promotion.dismissButtonBackgroundUrl?.let { url ->
            NetworkUtil.getNinePatchBitmap(url)?.successUiWith(view) { view, ninePatchBitmap ->
                view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton).background =
                    NinePatchBitmapFactory.createNinePatchDrawable(view.resources, ninePatchBitmap)
            }
        }

        dismissButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        // Same as the open button, but it reports "cancel" and opens nothing.
        dismissButton.setOnClickListener {
            it.isEnabled = false
            openButton.isEnabled = false
            SupercellId.sharedServices.eventApi.setAcknowledged("cancel", promotion.token)
            SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Dismiss")
            dialog.removeNotificationWithFadeOut(this)
        }

        // Shrink the icon once the message wraps to three or more lines
        messageTextView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener stays attached until the message reaches three lines, so a later
                // wrap still counts, for example after a remote font loads. It is then removed so
                // the resize happens once.
                if (messageTextView.lineCount >= 3) {
                    messageTextView.removeOnLayoutChangeListener(this)
                    // Posting moves the layout-params change out of the current layout callback;
                    // assigning layoutParams requests a new layout.
                    messageTextView.post {
                        view.findViewById<ImageView>(R.id.iconView)?.apply {
                            val params = view.findViewById<ImageView>(R.id.iconView)?.layoutParams
                            // The icon is set to fixed sizes of 59 by 55 dp, rounded to whole
                            // pixels.
                            params?.width = 59.dp.roundToInt()
                            params?.height = 55.dp.roundToInt()
                            layoutParams = params
                        }
                    }
                }
            }
        })
    }

    override fun onStart() {
        // Every show reports a "show" acknowledgement with the token and a matching analytics
        // event.
        SupercellId.sharedServices.eventApi.setAcknowledged("show", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "show")
    }

    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "dismiss")
    }

    private fun TextView.setTextWithStyle(text: String, textStyle: Promotion.TextStyle?) {
        // Falls back to an already failed deferred when there is no style, no font URL, or
        // getTypeface returns null. The failure branch then applies the bundled font instead.
        val fontFuture = textStyle?.fontUrl?.let { url ->
            NetworkUtil.getTypeface(url)
        } ?: CompletableDeferred<Typeface>().apply {
            completeExceptionally(Exception())
        }

        fontFuture.subscribeUiWith(this, { _, it ->
            isAllCaps = false
            applyTypeface(it)
        }, { _, _ ->
            applyFont(R.font.supercell_text_android_md)
        }) {
            // The trailing block applies the style's colour, size, line height and text.
            textStyle?.let {
                it.textColor?.let { color -> setTextColor(color) }
            }
            if (textStyle != null) {
                // Any shadow set in the layout is cleared whenever a style exists, so it cannot
                // stack with the span shadow below.
                setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT)
            }
            textStyle?.let {
                it.textSize?.let { size ->
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                }
            }
            // Line height is given in dp and converted to whole pixels.
            textStyle?.let {
                it.lineHeight?.let { height ->
                    TextViewCompat.setLineHeight(this, height.dp.roundToInt())
                }
            }

            val outline = textStyle?.outline
            val shadow = textStyle?.shadow
            this.text = when {
                // Plain text is used as is when there is no outline or shadow, so no bidi wrapping
                // happens.
                outline == null && shadow == null -> text
                else -> {
                    val spannableStringBuilder = SpannableStringBuilder()

                    // Wraps a slice of the text for the formatter's context direction and skips
                    // empty slices.
                    fun appendText(start: Int, end: Int) {
                        val substring = text.substring(start, end)
                        if (substring.isNotEmpty()) {
                            spannableStringBuilder.append(bidiFormatter.unicodeWrap(substring))
                        }
                    }

                    // Wrap each run of words with the same direction separately
                    val initialRTL = bidiFormatter.isRtlContext
                    // currentPosition is where the pending run starts, currentDir is its
                    // direction, and lastWordEnd is the exclusive end of the previous word.
                    var currentPosition = 0
                    var currentDir = initialRTL
                    var lastWordEnd = 0

                    wordsRegex.findAll(text).forEach { matchResult ->
                        val matchDir = bidiFormatter.isRtl(matchResult.value)

                        // When the direction changes, the cut point depends on the new word's
                        // direction. A word against the context cuts at its own start, so the
                        // whitespace before it stays with the earlier run. A word back in the
                        // context cuts at the previous word's end. Example in LTR context, "ab XY
                        // cd" with XY RTL: XY cuts at 3, giving "ab "; cd cuts at 5, giving "XY";
                        // the tail " cd" follows.
                        if (currentDir != matchDir) {
                            if (bidiFormatter.isRtlContext != matchDir) {
                                lastWordEnd = matchResult.range.first
                            }
                            appendText(currentPosition, lastWordEnd)
                            currentDir = matchDir
                            currentPosition = lastWordEnd
                        }

                        // Exclusive end of this word, used as the next cut point.
                        lastWordEnd = matchResult.range.last + 1
                    }

                    // Appends the rest of the text; for empty text, lastIndex is -1 and nothing is
                    // added.
                    if (currentPosition <= text.lastIndex) {
                        appendText(currentPosition, text.length)
                    }

                    // Missing parts become transparent or zero, so one span type covers outline
                    // only, shadow only, or both.
                    val outlineColor = if (outline != null) outline.color else Color.TRANSPARENT
                    val outlineWidth = if (outline != null) outline.width.dp else 0f

                    val shadowRadius = if (shadow != null) shadow.radius.dp else 0f
                    val shadowDx = if (shadow != null) shadow.dx.dp else 0f
                    val shadowDy = if (shadow != null) shadow.dy.dp else 0f
                    val shadowColor = if (shadow != null) shadow.color else Color.TRANSPARENT
                    // Word positions are found again on the builder, because wrapping can insert
                    // characters; so spans cover words only and never whitespace.
                    wordsRegex.findAll(spannableStringBuilder).forEach { matchResult ->
                        spannableStringBuilder.setSpan(
                            OutlineAndShadowSpan(
                                outlineColor = outlineColor,
                                outlineWidth = outlineWidth,
                                shadowColor = shadowColor,
                                shadowRadius = shadowRadius,
                                shadowDx = shadowDx,
                                shadowDy = shadowDy,
                            ),
                            matchResult.range.first,
                            matchResult.range.last + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }

                    spannableStringBuilder
                }
            }

            // textDirection exists only from API 17; older devices keep the default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
            }
        }
    }

    companion object {
        /**
         * Matches maximal runs of characters that are neither whitespace nor the listed
         * characters; both the run splitting and the span placement use it.
         */
        private val wordsRegex = Regex("[^\u200e\u200f\u202a-\u202e\u2066-\u2069\\s]+", RegexOption.IGNORE_CASE)
    }
}
