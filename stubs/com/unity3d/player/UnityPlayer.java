// A plain stand-in for the Unity engine's player, which is not rebuilt here. It is the view the
// activity lays in its frame, and it writes one line to the Android log (tag "UnityPlayer") for
// each call that reaches it, so a run can read what was handed to the engine and its scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    private static final String TAG = "UnityPlayer";
    private final Bundle m_settings = new Bundle();

    public UnityPlayer(Activity activity)
    {
        super(activity);
    }

    /** Sends a message to a method of a scene object; here it is only logged. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public Bundle getSettings() { return m_settings; }

    public View getView() { return this; }

    public void init(int glesMode, boolean translucent) { Log.i(TAG, "init " + glesMode + " " + translucent); }

    public void pause() { Log.i(TAG, "pause"); }

    public void resume() { Log.i(TAG, "resume"); }

    public void quit() { Log.i(TAG, "quit"); }

    public void configurationChanged(Configuration newConfig) { Log.i(TAG, "configurationChanged " + newConfig); }

    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp " + keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
