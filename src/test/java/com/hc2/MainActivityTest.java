/*
 * Drives MainActivity under Robolectric and checks what it hands to the player and what it sends
 * to "AndroidListener", both read back from the "UnityPlayer" log through the UnityHostExample
 * helpers. Tests call the script-facing methods ShowEditBox, SetText, GetEditBoxString and
 * HideEditBox, then call idle() so that work posted to the main looper has run before they assert.
 * The soft keyboard is imitated with keyboard(), which shrinks the display height by 200 or
 * restores it and then relays out the frame.
 */
package com.hc2;

import static com.hc2.UnityHostExample.frame;
import static com.hc2.UnityHostExample.idle;
import static com.hc2.UnityHostExample.keyboard;
import static com.hc2.UnityHostExample.messages;
import static com.hc2.UnityHostExample.playerCalls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The controller is kept so tests can pause and resume the activity. Because setup() has
     * already run the start-up cycle, the player's init line is logged before any test body runs.
     */
    private final ActivityController<MainActivity> m_controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity m_activity = m_controller.get();

    /**
     * Index 1 holds the edit box because child 0 of the frame is the player view. idle() runs
     * whatever ShowEditBox posted to the main looper before the frame is read.
     */
    private EditText showBox()
    {
        m_activity.ShowEditBox(1, 2, 30, 40);
        idle();
        return (EditText) frame(m_activity).getChildAt(1);
    }

    private boolean softInputShown()
    {
        // Reads Robolectric's record of whether the input method manager was last asked to show
        // the soft keyboard.
        return shadowOf((InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void startShowsThePlayerFullScreenInABlackFrame()
    {
        // "init 1 false" is the player's log line for init(1, false).
        assertTrue(playerCalls().contains("init 1 false"));
        assertSame(frame(m_activity).getChildAt(0).getClass(), com.unity3d.player.UnityPlayer.class);
        assertEquals(Color.BLACK, ((ColorDrawable) frame(m_activity).getBackground()).getColor());
        assertTrue(m_activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((m_activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void showEditBoxFromAnotherThreadPlacesTheFocusedBoxAndReportsTheKeyboard() throws Exception
    {
        // The call is made off the UI thread, as a game script would make it. join() and then
        // idle() make sure the posted work has run before the layout is checked.
        Thread script = new Thread(() -> m_activity.ShowEditBox(1, 2, 30, 40));
        script.start();
        script.join();
        idle();
        EditText box = (EditText) frame(m_activity).getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        // The four ShowEditBox arguments map in order to leftMargin, topMargin, width and height.
        assertEquals(asList(1, 2, 30, 40), asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertTrue(box.hasFocus());
        assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue(softInputShown());
        // Asking for the soft input does not report ShowKeyboard by itself; the message comes only
        // once the window height shrinks. The trailing space is an empty message argument.
        assertFalse(messages().contains("ShowKeyboard "));
        keyboard(m_activity, true);
        assertTrue(messages().contains("ShowKeyboard "));
    }

    @Test
    public void typingInTheShownBoxReportsTheWholeText()
    {
        EditText box = showBox();
        box.append("h");
        box.append("i");
        // Each edit reports the box's whole text, so after "h" and then "i" the last message is
        // "OnTextChanged hi", not just "i".
        assertEquals("OnTextChanged hi", messages().get(messages().size() - 1));
    }

    @Test
    public void setTextFillsTheBoxWithTheCursorAfterIt()
    {
        EditText box = showBox();
        m_activity.SetText("hello");
        idle();
        assertEquals("hello", box.getText().toString());
        // Start and end both equal 5, so the cursor sits after the five characters of "hello" and
        // nothing is selected.
        assertEquals(5, box.getSelectionStart());
        assertEquals(5, box.getSelectionEnd());
        assertEquals("OnTextChanged hello", messages().get(messages().size() - 1));
    }

    @Test
    public void getEditBoxStringReadsTheBox()
    {
        showBox().append("typed");
        assertEquals("typed", m_activity.GetEditBoxString());
    }

    @Test
    public void hideEditBoxRemovesTheBoxAndReportsTheFinalTextOnceTheKeyboardIsGone()
    {
        EditText box = showBox();
        keyboard(m_activity, true);
        box.append("bye");
        m_activity.HideEditBox();
        idle();
        assertFalse(softInputShown());
        assertEquals(1, frame(m_activity).getChildCount());
        // Once the box is hidden, edits to it send nothing. The final text, here "bye!" including
        // the character added after hiding, is sent in HideKeyboard only when the window gets its
        // height back.
        box.append("!");
        assertFalse(messages().contains("OnTextChanged bye!"));
        assertFalse(messages().contains("HideKeyboard bye!"));
        keyboard(m_activity, false);
        assertEquals("HideKeyboard bye!", messages().get(messages().size() - 1));
    }

    @Test
    public void lifeAndKeysAreHandedToThePlayer()
    {
        m_controller.pause();
        m_controller.resume();
        Configuration config = new Configuration();
        m_activity.onConfigurationChanged(config);
        m_activity.onWindowFocusChanged(true);
        // For a confirm key such as Enter, a disabled view's default onKeyDown and onKeyUp return
        // true. So the true results below also show that the activity passes the player's answer
        // back.
        frame(m_activity).getChildAt(0).setEnabled(false);
        assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(m_activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        List<String> calls = playerCalls();
        // The last six player calls must be exactly these and in this order; 66 is the code for
        // Enter.
        assertEquals(asList("pause", "resume", "configurationChanged " + config, "windowFocusChanged true", "onKeyDown 66", "onKeyUp 66"),
                calls.subList(calls.size() - 6, calls.size()));
    }

    @Test
    public void pauseQuitsThePlayerOnlyWhenTheActivityIsFinishing()
    {
        // A pause while the activity is not finishing logs no quit; after finish(), the next pause
        // is expected to end with quit.
        m_controller.pause();
        assertFalse(playerCalls().contains("quit"));
        m_controller.resume();
        m_activity.finish();
        m_controller.pause();
        assertEquals("quit", playerCalls().get(playerCalls().size() - 1));
    }

    @Test
    public void keyboardWatchFollowsTheWindowOnlyAfterShowEditBox()
    {
        // Before ShowEditBox, changes to the window height send nothing to the scripts.
        keyboard(m_activity, true);
        keyboard(m_activity, false);
        assertEquals(asList(), messages());
        showBox();
        // Showing the box, laying it out again, hiding it and restoring the height never shrink
        // the window, so neither ShowKeyboard nor HideKeyboard is sent.
        frame(m_activity).requestLayout();
        idle();
        m_activity.HideEditBox();
        idle();
        keyboard(m_activity, false);
        assertFalse(messages().contains("ShowKeyboard "));
        assertFalse(messages().contains("HideKeyboard "));
        showBox();
        keyboard(m_activity, true);
        // A second shrink to the same height is not a change, so ShowKeyboard is sent only once.
        keyboard(m_activity, true);
        assertEquals(1, messages().stream().filter("ShowKeyboard "::equals).count());
    }

    @Test
    public void repeatedShowEditBoxMovesTheBoxWithoutAddingItTwice()
    {
        EditText box = showBox();
        // A second ShowEditBox moves the same EditText instead of adding another: the frame keeps
        // two children and the box's left margin becomes 5.
        m_activity.ShowEditBox(5, 6, 70, 80);
        idle();
        assertEquals(2, frame(m_activity).getChildCount());
        assertSame(box, frame(m_activity).getChildAt(1));
        assertEquals(5, ((FrameLayout.LayoutParams) box.getLayoutParams()).leftMargin);
    }
}
