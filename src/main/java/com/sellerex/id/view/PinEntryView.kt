/*
 * A custom ViewGroup that draws a row of digit boxes and takes input through one transparent,
 * cursorless EditText stretched over them. Each text change runs updateText, which puts one
 * character in each box, highlights the box for the next input position and then notifies
 * pinChangedListener. onMeasure and onLayout split the width into equal cells with a fixed gap
 * between them and an extra gap at the middle. They also extend the EditText a little above and
 * below the row so that touches land on it. When the last digit arrives, the keyboard is hidden
 * and focus is cleared. A clipboard check can fill in the whole PIN and play a scale animation,
 * and saved state keeps the entered text when the view is recreated.
 */
package com.sellerex.id.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.util.OneDp
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getInnerShadowLayerType

import kotlin.math.roundToInt

class PinEntryView : ViewGroup {

    /**
     * Number of boxes, read from the attribute with a default of 6. It is also the EditText's
     * maximum length.
     */
    val digits: Int
    private val spacing: Float
    /**
     * Added once, in front of the second half of the boxes, to separate the two halves.
     */
    private val centerExtraSpacing: Float
    private val digitIntrinsicWidth: Float
    private val digitIntrinsicHeight: Float
    private val textViews: List<TextView>

    /**
     * The EditText's text is the only stored PIN; the TextViews only mirror it.
     */
    internal lateinit var editText: EditText
    /**
     * Stored apart from ViewGroup's own listener because the focus getter and setter are
     * overridden below. It is invoked with this view as the source when the inner EditText gains
     * or loses focus.
     */
    private var focusChangeListener: OnFocusChangeListener? = null
    internal var pinChangedListener: ((PinEntryView, CharSequence) -> Unit)? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        if (isInEditMode) {
            OneDp.init(context.resources)
        }

        // The EditText is laid out `spacing` pixels above and below this view's bounds, and the
        // view is scaled up during the animation. Turning clipping off keeps both from being cut.
        clipToPadding = false
        clipChildren = false

        context.theme.obtainStyledAttributes(
                attrs, R.styleable.PinEntryView, defStyleAttr, 0
        ).run {
            try {
                // Defaults are in dp, converted by getDp.
                digits = getInteger(R.styleable.PinEntryView_digits, 6)
                spacing = getDimension(R.styleable.PinEntryView_digitSpacing, getDp(7))
                centerExtraSpacing = getDimension(
                        R.styleable.PinEntryView_digitCenterExtraSpacing, getDp(5)
                )
                digitIntrinsicWidth = getDimension(R.styleable.PinEntryView_digitWidth, getDp(50))
                digitIntrinsicHeight = getDimension(R.styleable.PinEntryView_digitHeight, getDp(48))
            } finally {
                recycle()
            }
        }

        val selectedTextColor = if (isInEditMode) Color.WHITE else ContextCompat.getColor(
                context, R.color.white
        )
        val selectedBackgroundColor = if (isInEditMode) Color.BLUE else ContextCompat.getColor(
                context, R.color.text_blue
        )
        val unselectedTextColor = if (isInEditMode) Color.BLACK else ContextCompat.getColor(
                context, R.color.black
        )
        val innerShadowColor = if (isInEditMode) Color.LTGRAY else ContextCompat.getColor(
                context, R.color.gray95
        )

        // Selectors match the first fitting state, so the empty "any" state must come after
        // state_selected. The same rule applies to the StateListDrawable below.
        val textColors = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(selectedTextColor, unselectedTextColor)
        )

        // Boxes are added as children before the EditText, so the EditText is drawn on top and
        // receives touches.
        textViews = ArrayList<TextView>(digits).apply {
            for (i in 0 until digits) {
                add(TextView(context).apply {
                    typeface = ResourcesCompat.getFont(context, R.font.supercell_text_android_md)
                    setTextColor(textColors)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                    gravity = Gravity.CENTER
                    setLayerType(getInnerShadowLayerType(this), null)

                    val backgroundStates = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                            cornerRadius = getDp(8)
                            setColor(selectedBackgroundColor)
                        })

                        addState(intArrayOf(), InnerShadow.getDrawable(
                                resources,
                                innerShadowColor,
                                0f,
                                getDp(1),
                                getDp(1),
                                0.1f,
                                getDp(8)
                        ))
                    }

                    ViewCompat.setBackground(this, backgroundStates)
                })
            }
        }.onEach {
            addView(it)
        }

        editText = EditText(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            setTextColor(ContextCompat.getColor(context, android.R.color.transparent))
            isCursorVisible = false
            // Caps typed or pasted input at `digits` characters.
            filters = arrayOf(InputFilter.LengthFilter(digits))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importantForAutofill = IMPORTANT_FOR_AUTOFILL_NO
            }
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // Every touch is handed to this view's onTouchEvent, which focuses or reshows the
            // keyboard. Returning true stops the EditText from handling the touch itself, for
            // example by moving the selection.
            setOnTouchListener { v, event ->
                this@PinEntryView.onTouchEvent(event)
                return@setOnTouchListener true
            }
            // On focus change it shows or hides the keyboard and refreshes the highlighted box. It
            // also keeps the selection at the end, so new digits append, and reports the change to
            // the outer listener.
            onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                (context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager).apply {
                    if (hasFocus) {
                        showSoftInput(editText, 0)
                    } else {
                        hideSoftInputFromWindow(editText.windowToken, 0)
                    }
                }
                updateText(editText.text, hasFocus)
                editText.setSelection(editText.text.length)
                focusChangeListener?.onFocusChange(this@PinEntryView, hasFocus)
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateText(s, hasFocus())
                    // Once full while focused, the keyboard closes and focus is dropped. The
                    // EditText is briefly made unfocusable so clearFocus cannot hand focus
                    // straight back to it. The posted block restores focusability on a later
                    // frame.
                    if ((s?.length ?: 0) == digits && hasFocus()) {
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager).hideSoftInputFromWindow(editText.windowToken, 0)
                        editText.clearFocus()
                        editText.isFocusable = false
                        editText.post {
                            editText.isFocusable = true
                            editText.isFocusableInTouchMode = true
                        }
                    }

                    // Runs on every change, deletions included, with the current text.
                    pinChangedListener?.invoke(this@PinEntryView, editText.text)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            gravity = Gravity.BOTTOM
            addView(this)
        }
    }

    /**
     * Clears boxes past the text length. With digits 6, text "12" and focus, boxes 0 and 1 show 1
     * and 2 and box 2 is selected. With "123456", index == length never matches, so the last box
     * stays selected. Without focus, no box is selected.
     */
    internal fun updateText(text: CharSequence?, focused: Boolean) {
        val length = text?.length ?: 0
        textViews.forEachIndexed { index, textView ->
            val char = if (length > index && text != null) {
                text.subSequence(index, index + 1).toString()
            } else ""
            textView.text = char
            textView.isSelected = focused && (
                    (index == length) || (index == digits - 1 && length == digits)
                    )
        }
    }

    /**
     * With digits 6, spacing 7dp, center 5dp and width 50dp, the UNSPECIFIED width is 6·50+5·7+5 =
     * 340dp. With AT_MOST 200dp, the cell is (200−5−35)/6 ≈ 26.7dp, inside 1..50, so the width
     * stays 200dp. Cells are clamped to at most the intrinsic width and at least 1px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fullWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.UNSPECIFIED -> calculateFullWidth(digitIntrinsicWidth)
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec).toFloat()
            MeasureSpec.AT_MOST -> {
                val digitWidth = getDigitWidth(MeasureSpec.getSize(widthMeasureSpec).toFloat())
                calculateFullWidth(
                        when {
                            digitWidth < 1f -> 1f
                            digitWidth > digitIntrinsicWidth -> digitIntrinsicWidth
                            else -> digitWidth
                        }
                )
            }
            else -> calculateFullWidth(digitIntrinsicWidth)
        }.roundToInt()
        val fullHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.UNSPECIFIED -> digitIntrinsicHeight
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec).toFloat()
            MeasureSpec.AT_MOST -> MeasureSpec.getSize(heightMeasureSpec).toFloat().run {
                when {
                    this < 1f -> 1f
                    this > digitIntrinsicHeight -> digitIntrinsicHeight
                    else -> this
                }
            }
            else -> digitIntrinsicHeight
        }.roundToInt()
        // Every child is measured EXACTLY: each box at one cell width and full height.
        setMeasuredDimension(fullWidth, fullHeight)

        (MeasureSpec.makeMeasureSpec(
                getDigitWidth(fullWidth.toFloat()).roundToInt(),
                MeasureSpec.EXACTLY
        ) to MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY)).run {
            textViews.forEach { textView -> textView.measure(first, second) }
        }

        // Height includes `spacing` above and below, matching where onLayout places the EditText.
        editText.measure(
                MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        fullHeight + spacing.roundToInt() * 2,
                        MeasureSpec.EXACTLY
                )
        )
    }

    // Takes the PIN from the clipboard when it holds exactly `digits` numbers (spaces and brackets ignored).
    fun testClipboardForPin() {
        // Nothing is read once the PIN is already full.
        if (isPinComplete()) return
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                    as? ClipboardManager ?: return
            val clip = clipboard.primaryClip ?: return
            val item = clip.getItemAt(0) ?: return
            val sequence = item.text ?: return
            // Cheap early exit; up to three removable characters beyond `digits` are allowed.
            if (sequence.length > digits + 3) return
            // Removes spaces and square brackets. "[12 34 56]" becomes "123456", which passes for
            // six digits.
            val text = Regex("[ \\[\\]]").replace(sequence, "")
            if (text.length != digits) return
            // Only text that parses as an Int is taken.
            if (text.toIntOrNull() != null) {
                setPin(text)
                animateFullPinEntry()
            }
        } catch (e: Exception) {
            Log.d("#CLIPBOARD", "Reading clipboard failed")
        }
    }

    companion object {
        /**
         * On API 28 and above it clears the clip; below that it replaces it with an empty
         * plain-text clip.
         */
        fun clearClipboard(context: Context) {
            try {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                        as? ClipboardManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    clipboard?.clearPrimaryClip()
                } else {
                    clipboard?.setPrimaryClip(ClipData.newPlainText("", ""))
                }
            } catch (e: Exception) {
                Log.d("#CLIPBOARD", "Clearing clipboard failed")
            }
        }
    }

    fun setPin(pin: String) {
        // Goes through setText, so the text is truncated and the TextWatcher refreshes the boxes
        // and calls the listener.
        setText(pin)
    }

    /**
     * Drops focus, then shrinks the whole view from 1.4× back to normal size over 700 ms.
     */
    private fun animateFullPinEntry() {
        editText.clearFocus()
        scaleX = 1.4f
        scaleY = 1.4f
        animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setInterpolator(bezierEaseOut)
            .setDuration(700)
            .start()
    }

    /**
     * Inverse of calculateFullWidth. For 340dp with the defaults above: (340−5−35)/6 = 50dp.
     */
    private fun getDigitWidth(width: Float): Float {
        return (width - (centerExtraSpacing) - (spacing * (digits - 1))) / digits
    }

    private fun calculateFullWidth(digitWidth: Float): Float {
        return digitWidth * digits + spacing * (digits - 1) + centerExtraSpacing
    }

    /**
     * The cell width is rounded once, so all boxes share one width. For index ≥ digits/2 the
     * center gap is added. With 6 digits that is boxes 3–5: box 3 starts at 3·(50+7)+5 = 176dp.
     * With 5 digits, digits/2 is 2, so the gap falls before the middle box.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        val digitWidth = getDigitWidth(width.toFloat()).roundToInt()

        textViews.forEachIndexed { index, primaryTextView ->
            val leftOffset = (index * (digitWidth + spacing) + (if (index >= digits / 2) {
                centerExtraSpacing
            } else 0f)).roundToInt()
            primaryTextView.layout(leftOffset, 0, leftOffset + digitWidth, height)
        }

        // Extends `spacing` beyond the top and bottom edges, which stays visible because clipping
        // is off.
        editText.layout(0, -spacing.roundToInt(), width, height + spacing.roundToInt())
    }

    /**
     * On ACTION_DOWN a focused EditText only reshows the keyboard, which may have been dismissed.
     * Otherwise focus is requested and the focus listener shows the keyboard. The down event is
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (editText.hasFocus()) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager).showSoftInput(editText, 0)
            } else {
                editText.requestFocus()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * The text is stored only when the superclass returns a state to wrap.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()?.let {
            SavedState(it).apply {
                editTextValue = editText.text.toString()
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Restoring through setText runs the TextWatcher, so the boxes and the listener update,
        // and the selection moves to the end.
        state.editTextValue?.let { setText(it) }
        editText.setSelection(state.editTextValue?.length ?: 0)
    }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return focusChangeListener
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusChangeListener = l
    }

    fun setOnPinChangedListener(l: ((PinEntryView, CharSequence) -> Unit)?) {
        pinChangedListener = l
    }

    fun getText(): CharSequence = editText.text

    /**
     * Text longer than `digits` is cut to its first `digits` characters before being set.
     */
    fun setText(value: CharSequence) {
        editText.setText(if (value.length > digits) value.subSequence(0, digits) else value)
    }

    /**
     * Presses on children are not delayed, because this view does not scroll.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }

    /**
     * Complete only when the length equals `digits` exactly; the length filter keeps it from going
     * higher.
     */
    fun isPinComplete(): Boolean {
        return editText.text.length == digits
    }

    /**
     * The text is written after the superclass state, and the parcel constructor reads it back in
     * the same order.
     */
    private class SavedState : BaseSavedState {

        var editTextValue: String? = null

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel?, flags: Int) {
            super.writeToParcel(out, flags)
            out?.writeString(editTextValue)
        }

        private constructor(source: Parcel) : super(source) {
            editTextValue = source.readString()
        }

        companion object {
            @Suppress("unused")
            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
