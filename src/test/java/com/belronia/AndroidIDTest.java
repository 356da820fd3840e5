/*
 * Checks which identifier AndroidID.GetID returns from an activity run under Robolectric: the
 * telephony device ID when the phone service reports one, otherwise the secure ANDROID_ID setting,
 * otherwise null. Each test sets both sources before asking.
 */
package com.belronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hc2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidIDTest
{
    /**
     * Each test gets its own activity, built through setup(), whose content resolver and telephony
     * service are Robolectric's.
     */
    private final Activity m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void setDeviceId(String id)
    {
        // The phone-state permission is granted each time the device ID is set.
        shadowOf(m_activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    @Test
    public void getIdGivesTheTelephonyDeviceId()
    {
        // ANDROID_ID is also set, so a pass shows the device ID is preferred over it.
        Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        setDeviceId("358240051111110");
        assertEquals("358240051111110", AndroidID.GetID(m_activity));
    }

    @Test
    public void getIdFallsBackToAndroidIdThenNull()
    {
        // With no device ID and no ANDROID_ID the result is null. Setting ANDROID_ID to "a1b2c3"
        // then makes it the answer, which shows the fallback order.
        setDeviceId(null);
        Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertNull(AndroidID.GetID(m_activity));
        Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AndroidID.GetID(m_activity));
    }
}
