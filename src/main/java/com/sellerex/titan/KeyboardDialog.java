package com.sellerex.titan;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The text field over the soft keyboard for VirtualKeyboardHandler. Typed text, OK and closing go
 * to native code through the handler's natives; text from native code comes in through
 * setTextFromCpp. Methods other than the static setters run on the UI thread.
 */
public class KeyboardDialog extends Dialog
{
    private static KeyboardDialog sm_instance;
    private static String sm_text = "";
    private static InputFilter[] sm_filters = new InputFilter[0];
    private static int sm_imeOptions = EditorInfo.IME_ACTION_DONE;
    private static float sm_keyboardWidth;
    private static float sm_keyboardHeight;

    private final EditText m_editText;
    private boolean m_settingFromCpp;

    public KeyboardDialog(GameApp gameApp)
    {
        super(gameApp);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_editText = new EditText(gameApp);
        m_editText.setSingleLine(true);
        m_editText.setFilters(sm_filters);
        m_editText.setImeOptions(sm_imeOptions);
        m_editText.setText(sm_text);
        m_editText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s)
            {
                sm_text = s.toString();
                // Text that native code set is not echoed back to it.
                if (!m_settingFromCpp)
                {
                    VirtualKeyboardHandler.inputTextChanged(sm_text);
                }
            }
        });
        // The action key (Done) closes the keyboard with a positive result.
        m_editText.setOnEditorActionListener((v, actionId, event) -> {
            VirtualKeyboardHandler.dismissKeyboardDialog(true, false);
            return true;
        });
        setContentView(m_editText);
        setOnCancelListener(dialog -> VirtualKeyboardHandler.dismissKeyboardDialog(false, false));

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this::measureKeyboard);
    }

    /**
     * With native_ the game draws the text itself, so the field here is transparent and only the
     * keyboard shows.
     */
    public void showKeyboard(boolean native_, String fontPath)
    {
        sm_instance = this;
        getWindow().getDecorView().setAlpha(native_ ? 0.0f : 1.0f);
        if (native_)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (fontPath != null && !fontPath.isEmpty())
        {
            try
            {
                m_editText.setTypeface(Typeface.createFromFile(fontPath));
            }
            catch (RuntimeException e)
            {
                GameApp.debuggerException(e);
            }
        }
        show();
        m_editText.requestFocus();
        updateUIFlags();
    }

    /**
     * Closings that native code asked for (fromCpp) are not reported back to it.
     */
    public void dismissKeyboard(boolean result, boolean fromCpp)
    {
        if (sm_instance == this)
        {
            sm_instance = null;
            sm_keyboardWidth = 0;
            sm_keyboardHeight = 0;
        }
        dismiss();
        if (!fromCpp)
        {
            if (result)
            {
                VirtualKeyboardHandler.inputOkPressed();
            }
            VirtualKeyboardHandler.inputKeyboardDismissed();
        }
    }

    /**
     * Gives the dialog the game's system UI flags, so showing it does not bring the bars back.
     */
    public void updateUIFlags()
    {
        getWindow().getDecorView().setSystemUiVisibility(
                GameApp.getInstance().getWindow().getDecorView().getSystemUiVisibility());
    }

    private void measureKeyboard()
    {
        Rect visible = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float height = Math.max(0, metrics.heightPixels - visible.bottom);
        float width = height > 0 ? metrics.widthPixels : 0;
        if (width != sm_keyboardWidth || height != sm_keyboardHeight)
        {
            sm_keyboardWidth = width;
            sm_keyboardHeight = height;
            VirtualKeyboardHandler.keyboardSizeChanged(width, height);
        }
    }

    public static void setTextFromCpp(final String text)
    {
        GameApp.getInstance().runOnUiThread(() -> {
            sm_text = text;
            if (sm_instance != null)
            {
                sm_instance.m_settingFromCpp = true;
                sm_instance.m_editText.setText(text);
                sm_instance.m_editText.setSelection(sm_instance.m_editText.length());
                sm_instance.m_settingFromCpp = false;
            }
        });
    }

    public static void setFilters(final InputFilter[] filters)
    {
        sm_filters = filters;
        GameApp.getInstance().runOnUiThread(() -> {
            if (sm_instance != null)
            {
                sm_instance.m_editText.setFilters(filters);
            }
        });
    }

    public static void setImeOptions(final int imeOptions)
    {
        sm_imeOptions = imeOptions;
        GameApp.getInstance().runOnUiThread(() -> {
            if (sm_instance != null)
            {
                sm_instance.m_editText.setImeOptions(imeOptions);
            }
        });
    }

    /**
     * 0 gives the keyboard's width, any other value its height, in pixels; 0 while it is hidden.
     */
    public static float getKeyboardSize(int keyboard)
    {
        return keyboard == 0 ? sm_keyboardWidth : sm_keyboardHeight;
    }
}
