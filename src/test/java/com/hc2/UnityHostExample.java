package com.hc2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belronia.AndroidID;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the activity as Android does and plays the game scripts' part; Robolectric is the device.
 * Prints each message that reached "AndroidListener" and each value returned. The helpers below
 * also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    private static final String SENT = "UnitySendMessage AndroidListener ";
    private int m_printed = 0;

    @Test
    public void run()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.ShowEditBox(10, 20, 300, 60);
        idle();
        keyboard(activity, true);
        print();
        EditText box = (EditText) frame(activity).getChildAt(1);
        box.append("hello");
        print();
        activity.SetText("hello world");
        idle();
        print();
        System.out.println("GetEditBoxString() = " + activity.GetEditBoxString());
        activity.HideEditBox();
        idle();
        keyboard(activity, false);
        print();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("358240051111110");
        System.out.println("AndroidID.GetID() = " + AndroidID.GetID(activity));
    }

    private void print()
    {
        List<String> sent = messages();
        for (; m_printed < sent.size(); m_printed++)
            System.out.println("AndroidListener <- " + sent.get(m_printed));
    }

    /** Runs what was handed on to the main thread. */
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's frame, holding the player's view and, while shown, the chat box. */
    static ViewGroup frame(Activity activity)
    {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does what the soft keyboard does to the window, then lets the frame measure again. */
    static void keyboard(Activity activity, boolean shown)
    {
        View decor = activity.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - (shown ? 200 : 0));
        frame(activity).requestLayout();
        idle();
    }

    /** Each call that reached the player, as the player's log line. */
    static List<String> playerCalls()
    {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).toList();
    }

    /** The messages that reached "AndroidListener", as "method message". */
    static List<String> messages()
    {
        return playerCalls().stream().filter(call -> call.startsWith(SENT)).map(call -> call.substring(SENT.length())).toList();
    }
}
