/*
 * Shows the game's text keyboard through the static VirtualKeyboardHandler calls. It checks that
 * bytes set by the game arrive in the dialog's field as UTF-8 text, that a length limit filters
 * what is typed, and that Done closes the dialog and tells the game. It also checks that the typed
 * text carries into the next dialog. A GameRun is created first so the game's messages and kept
 * values can be read back.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The text input keyboard as the native game drives it through VirtualKeyboardHandler. */
@RunWith(RobolectricTestRunner.class)
public class TitanKeyboardTest {

    @Test
    public void textGoesToTheDialogIsFilteredAndIsKeptAfterDone() {
        GameRun run = new GameRun();
        Robolectric.buildActivity(GameApp.class).setup();
        VirtualKeyboardHandler.showKeyboard(false, null);
        KeyboardDialog dialog = (KeyboardDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(VirtualKeyboardHandler.visible);
        // The field is private to the dialog, so it is read by reflection under its field name.
        EditText edit = ReflectionHelpers.getField(dialog, "m_editText");
        VirtualKeyboardHandler.setText("héllo ✓".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo ✓", edit.getText().toString());

        // An ASCII keyboard of at most 5 characters: a non-ASCII insertion is dropped whole, a long one cut.
        VirtualKeyboardHandler.setText(new byte[0]);
        VirtualKeyboardHandler.setMaxTextLength(5, 0);
        edit.append("aé");
        assertEquals("", edit.getText().toString());
        // "abcdefg" has 7 characters; with the limit of 5 set above, only the first 5, "abcde",
        // stay in the field.
        edit.append("abcdefg");
        assertEquals("abcde", edit.getText().toString());
        assertEquals("what the player typed reaches the game", "abcde", GameRun.kept("text"));

        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Hiding is posted to the main looper, so the dialog closes only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(VirtualKeyboardHandler.visible);
        assertNotNull(run.gameSaid("keyboard ok"));

        VirtualKeyboardHandler.showKeyboard();
        KeyboardDialog again = (KeyboardDialog) ShadowDialog.getLatestDialog();
        // Each showKeyboard builds a new dialog, yet the text from the earlier dialog is carried
        // over into it.
        assertNotSame(dialog, again);
        assertEquals("abcde", ReflectionHelpers.<EditText>getField(again, "m_editText").getText().toString());
        VirtualKeyboardHandler.hideKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // Handler state is static, so the limit and mode are set to -1 and 1 before the test ends
        // rather than left at 5 and 0 for later tests.
        VirtualKeyboardHandler.setMaxTextLength(-1, 1);
    }
}
