/*
 * Static bridge between the native game code and a KeyboardDialog for text entry. showKeyboard
 * records the chosen mode and font, then creates or reuses the dialog on the UI thread.
 * dismissKeyboardDialog tears it down on the UI thread and clears the shared reference. setText
 * decodes UTF-8 bytes from the native side into the dialog, and setMaxTextLength installs input
 * filters and IME options on it. The methods declared native are implemented in a loaded native
 * library through JNI.
 */
package com.sellerex.titan;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import java.io.UnsupportedEncodingException;

public class VirtualKeyboardHandler
{
    private static final String TAG = "VirtualKeyboardHandler";

    private static final int KEYBOARD_TYPE_ASCII = 0;
    private static final int KEYBOARD_TYPE_ANY = 1;

    /**
     * Touched only inside UI-thread runnables, apart from the null checks in dismissKeyboardDialog
     * and updateUIFlags.
     */
    private static KeyboardDialog sm_keyboardDialog;

    public static boolean visible = false;
    private static String sm_lastFontUsed;
    private static boolean sm_lastKeyboardWasNative;

    private static int currentKeyboardType = KEYBOARD_TYPE_ANY;
    private static int maxTextLength = -1;

    public static void showKeyboard()
    {
        // Repeats the last arguments given to the two-argument overload; before any such call
        // these are false and null.
        showKeyboard(sm_lastKeyboardWasNative, sm_lastFontUsed);
    }

    public static void showKeyboard(final boolean native_, final String fontPath)
    {
        if (native_)
        {
            Log.i(TAG, "VirtualKeyboardHandler.showKeyboard native = true");
        }
        else
        {
            Log.i(TAG, "VirtualKeyboardHandler.showKeyboard native = false");
        }

        final GameApp gameApp = GameApp.getInstance();
        sm_lastKeyboardWasNative = native_;
        sm_lastFontUsed = fontPath;

        gameApp.runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        // A dialog that is still showing is reused, so calling showKeyboard twice
                        // does not stack two dialogs.
                        if (sm_keyboardDialog == null || sm_keyboardDialog.isShowing() == false)
                        {
                            sm_keyboardDialog = new KeyboardDialog(gameApp);
                        }
                        else
                        {
                            Log.i(TAG, "VirtualKeyboardHandler.showKeyboard Dialog reference exists. Dialog visible = " + sm_keyboardDialog.isShowing());
                        }

                        sm_keyboardDialog.showKeyboard(native_, fontPath);
                        visible = true;
                    }
                }
        );
    }

    protected static void dismissKeyboardDialog(final boolean result, final boolean fromCpp)
    {
        if (sm_keyboardDialog != null)
        {
            final GameApp gameApp = GameApp.getInstance();
            gameApp.runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            // Checked again because the runnable runs later, and an earlier posted
                            // dismissal may already have cleared the reference.
                            if (sm_keyboardDialog != null)
                            {
                                sm_keyboardDialog.dismissKeyboard(result, fromCpp);
                                sm_keyboardDialog = null;
                            }
                        }
                    }
            );
        }
        // Cleared at once on the calling thread, before the posted dismissal runs, and even when
        // no dialog exists.
        visible = false;
    }

    public static void hideKeyboard()
    {
        // Passes result false and fromCpp true to dismissKeyboard.
        dismissKeyboardDialog(false, true);
    }

    public static void setText(byte[] bytes)
    {
        String text;
        try
        {
            text = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.i(TAG, "VirtualKeyboardHandler.setText", e);
            GameApp.debuggerException(e);
            return;
        }
        KeyboardDialog.setTextFromCpp(text);
    }

    public static native String getFontPath(String fontName);

    public static native void inputKeyboardDismissed();

    public static native void inputTextChanged(String text);

    public static native void inputOkPressed();

    public static native void inputSelectionChanged(int selectionStart, int selectionEnd);

    public static native void keyboardSizeChanged(float width, float height);

    private static final InputFilter asciiFilter = new InputFilter()
    {
        // Returning "" discards the whole inserted range if any char is 128 or higher, so pasting
        // "café" inserts none of its four characters; null keeps the input unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int j = start; j < end; ++j)
            {
                if (source.charAt(j) >= 128)
                {
                    return "";
                }
            }

            // the input is fine, accept it unchanged
            return null;
        }
    };

    public static void setMaxTextLength(int maxLength, int keyboardType)
    {
        // Sizes the array exactly: one slot for the ASCII filter and one for a non-negative
        // length, so maxLength -1 with any type other than 0 gives an empty array and no filters.
        int filterCount = 0;
        
        boolean isAsciiKeyboard = keyboardType == KEYBOARD_TYPE_ASCII;
        
        if (isAsciiKeyboard)
        {
            // keyboard is not allowed to enter non-ascii characters
            ++filterCount;
            Log.i(TAG, "VirtualKeyboardHandler.setMaxTextLength with ascii keyboard");
        }
        else
        {
            Log.i(TAG, "VirtualKeyboardHandler.setMaxTextLength with normal keyboard");
        }

        if (maxLength >= 0)
        {
            ++filterCount;
        }

        VirtualKeyboardHandler.maxTextLength = maxLength;
        VirtualKeyboardHandler.currentKeyboardType = keyboardType;

        InputFilter[] filterArray = new InputFilter[filterCount];

        int index = 0;
        if (maxLength >= 0)
        {
            // Example: maxLength 20 with keyboardType 0 gives [LengthFilter(20), asciiFilter].
            filterArray[index++] = new InputFilter.LengthFilter(maxLength);
        }

        // IME_ACTION_DONE is an action value, ORed in beside the two flags.
        int imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
        if (isAsciiKeyboard)
        {
            // same options with the force-ascii flag set
            filterArray[index++] = asciiFilter;
            imeOptions |= EditorInfo.IME_FLAG_FORCE_ASCII;
        }

        KeyboardDialog.setFilters(filterArray);
        KeyboardDialog.setImeOptions(imeOptions);

    }

    public static void updateUIFlags()
    {
        if (sm_keyboardDialog != null)
        {
            sm_keyboardDialog.updateUIFlags();
        }
    }

    public static float getKeyboardSize(int keyboard)
    {
        return KeyboardDialog.getKeyboardSize(keyboard);
    }
}
