/*
 * Builds the authentication start screen from three fragments: a body with the login button and a
 * register link, a head, and a navigation bar. MainActivity selects them through the nested
 * BackStackEntry. That entry's showBackButton flag decides whether the back button or the logo
 * appears, in both the body toolbar and the navigation fragment, and whether the screen slides in.
 * The register line is built inside two nested callbacks for localized strings, then styled as a
 * tappable link that pushes the register flow. The companion headHeight sizes the head between
 * fixed lower and upper bounds derived from the available content height.
 */
package com.sellerex.id.ui.authentication

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.linear
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import com.sellerex.id.util.springEntry
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class AuthenticationFragment : BaseFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_authentication, container, false)

  @Suppress("UNUSED_ANONYMOUS_PARAMETER")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
      getMainActivity()?.run { push(loginFlowBackStackEntry()) }
    }

    // LinkMovementMethod is what lets the ClickableSpan set below receive taps, and the
    // transparent highlight stops a colored block from appearing over the link while it is
    // pressed.
    requireView().findViewById<TextView>(R.id.register).movementMethod = LinkMovementMethod.getInstance()
    requireView().findViewById<TextView>(R.id.register).highlightColor = Color.TRANSPARENT
    // The string callbacks hold only a weak reference to the TextView, so they do not keep it
    // alive; if it has been collected, get() returns null and the text is not set.
    val registerWeakRef = WeakReference(requireView().findViewById<TextView>(R.id.register))
    SupercellId.sharedServices.localAssets.getString("start_register_description") { description ->
      SupercellId.sharedServices.localAssets.getString("start_register_btn") { button ->
        registerWeakRef.get()?.run registerView@{
          context?.run {
            // The text is "description␣␣button␣␣". Spaces inside the button label become
            // non-breaking so the label never wraps. Example: description of 20 chars and "Sign
            // up" (7) gives length 31, and both spans at 72 and 77 then cover indices 22 to 31,
            // the label plus its two trailing spaces.
            val spannedString = SpannableStringBuilder()
              .append(description)
              .append("  ")
              .append(button.replace(' ', '\u00a0'))
              .append("  ")
            spannedString.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(this@registerView.resources, R.color.text_blue, null)),
              spannedString.length - 2 - button.length, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val drawableBitmap = DrawableUtil.getRegisterArrowBitmap(this)
            // The image span replaces only the final space (index 30 in the example above) with
            // the arrow bitmap, leaving the other space as a gap between label and arrow.
            spannedString.setSpan(ImageSpan(this, drawableBitmap, DynamicDrawableSpan.ALIGN_BOTTOM),
              spannedString.length - 1, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Sharing the color span's range makes the label and the arrow a single tap target.
            spannedString.setSpan(object : ClickableSpan() {
              // Leaving this empty skips ClickableSpan's default underline and link color, so the
              // blue ForegroundColorSpan decides the look.
              override fun updateDrawState(ds: TextPaint) {
                // remove any text decoration
              }

              override fun onClick(widget: View) {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                getMainActivity()?.run { push(registerFlowBackStackEntry()) }
              }
            }, spannedString.length - 2 - button.length, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = spannedString
          }
        }
      }
    }

    // A missing entry counts as showBackButton false, so the logo is shown and the back button
    // hidden.
    val backStackEntry = backStackEntry<BackStackEntry>()
    val isTitleVisible = backStackEntry?.showBackButton == true
    requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.run {
      visibility = if (isTitleVisible) {
        View.VISIBLE
      } else {
        View.GONE
      }
    }
    requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.run {
      setOnClickListener {
        getMainActivity()?.backAction()
      }
    }
    requireView().findViewById<ImageView>(R.id.toolbar_logo)?.run {
      visibility = if (isTitleVisible) {
        View.GONE
      } else {
        View.VISIBLE
      }
    }
    // Same FAQ action as the navigation fragment's FAQ button: push the FAQ entry, then log the
    // click.
    requireView().findViewById<Button>(R.id.toolbar_faq_button)?.setOnClickListener { v ->
      getMainActivity()?.apply {
        push(FaqFragment.BackStackEntry(false))
      }
      SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so returning to this screen from a pushed one logs the view again.
    SupercellId.sharedServices.analytics.trackView("Authentication")
  }

  /**
   * Its single flag also drives slideOnEnter, so the screen slides in exactly when it shows a back
   * button.
   */
  data class BackStackEntry(val showBackButton: Boolean = false) : BackStack.Entry(), KParcelable {
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

    override val bodyFragmentClass: Class<out BaseFragment>
      get() = AuthenticationFragment::class.java

    override val slideOnEnter: Boolean
      get() = showBackButton

    override val shouldDelayBodyAnimation: Boolean
      get() = true

    override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
      HeadFragment::class.java

    /**
     * In mobile landscape the inherited navigation class is used and this file's
     * NavigationFragment is not.
     */
    override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
      if (mainActivity.resources.isMobileLandscape) {
        super.navigationFragmentClass(mainActivity)
      } else {
        NavigationFragment::class.java
      }

    override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

    /**
     * Delegates to the companion version, which needs no MainActivity and can be called on its
     * own.
     */
    override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
      headHeight(contentAreaHeight, topInset, bottomInset)

    /**
     * Must mirror the Parcel constructor: one byte, 1 for true, and any non-zero byte is read back
     * as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeByte(if (showBackButton) 1 else 0)
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<BackStackEntry> {
        override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
        override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
      }

      /**
       * Example at density 1 with contentAreaHeight 800, insets 24 and 0: content 776, headSize
       * 536, min 65 + 711/2 = 420, max 517, so 517 is chosen and 541 returned. The min check comes
       * first, so when content is under three toolbar heights and min exceeds max, min wins.
       */
      fun headHeight(contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
        val toolbarHeight = getDp(65).roundToInt()
        val contentHeight = contentAreaHeight - topInset - bottomInset
        val headSize = contentHeight - getDp(240).roundToInt()

        val headHeightMin = toolbarHeight + (contentHeight - toolbarHeight) / 2
        val headHeightMax = 2 * contentHeight / 3

        val head = when {
          headSize < headHeightMin -> headHeightMin
          headSize > headHeightMax -> headHeightMax
          else -> headSize
        }
        return head + topInset
      }
    }
  }

  class HeadFragment : BaseFragment() {
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_authentication_head, container, false)
  }

  class NavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
      return inflater.inflate(R.layout.fragment_authentication_navigation, container, false)
    }

    /**
     * transitionViews is assigned before super.onViewCreated, so it is already set when the base
     * method runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      val backStackEntry = backStackEntry<BackStackEntry>()
      val isTitleVisible = backStackEntry?.showBackButton == true
      requireView().findViewById<ImageButton>(R.id.navigation_back_button).apply {
        visibility = if (isTitleVisible) {
          View.VISIBLE
        } else {
          View.GONE
        }
        // Back goes through the base class's handleBackAction, while the body toolbar calls
        // backAction on MainActivity directly.
        setOnClickListener { handleBackAction(it) }
      }
      requireView().findViewById<ImageView>(R.id.navigation_logo).visibility = if (!isTitleVisible) {
        View.VISIBLE
      } else {
        View.GONE
      }
      requireView().findViewById<Button>(R.id.faqButton).setOnClickListener { v ->
        getMainActivity()?.apply {
          push(FaqFragment.BackStackEntry(false))
        }
        SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
      }

      // Only the visible one of back button and logo is included, and listOfNotNull drops a null
      // closeButton.
      transitionViews = listOfNotNull(
        if (isTitleVisible) {
          requireView().findViewById<ImageButton>(R.id.navigation_back_button)
        } else {
          requireView().findViewById<ImageView>(R.id.navigation_logo)
        },
        closeButton,
        requireView().findViewById(R.id.navigation_divider),
        requireView().findViewById<Button>(R.id.faqButton),
        requireView().findViewById(R.id.faqButtonDivider)
      )

      super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Logo, divider, FAQ button and its divider start transparent and fade in linearly over 300 ms
     * after a 900 ms delay, each once it has been laid out.
     */
    override fun animateEntry(view: View) {
      listOf<View>(
        requireView().findViewById<ImageView>(R.id.navigation_logo),
        requireView().findViewById(R.id.navigation_divider),
        requireView().findViewById<Button>(R.id.faqButton),
        requireView().findViewById(R.id.faqButtonDivider)
      ).forEach { v ->
        v.alpha = 0f
        v.afterLaidOut {
          // Layout can finish after the fragment is removed, so the animation is skipped when it
          // is no longer added.
          if (!isAdded) {
            return@afterLaidOut
          }

          v.animate()
            .alpha(1f)
            .setStartDelay(900L)
            .setDuration(300L)
            .setInterpolator(linear).start()
        }
      }

      // springEntry receives 700 ms in mobile landscape and 500 ms otherwise.
      closeButton?.springEntry(if (resources.isMobileLandscape) 700L else 500L)
    }

    override val closeButton: View?
      get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

    companion object {
      // Holds only the close button's id.
      @JvmField
      val sharedElements = setOf(
        R.id.navigation_close_button
      )
    }
  }
}
