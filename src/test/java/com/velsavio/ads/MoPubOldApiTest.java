/*
 * Fakes Android API level 15 and checks that MoPubWrapper.init returns false on the first call and
 * true on the next. It also checks that the SDK never initializes and logs nothing.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoPubOldApiTest {
    @Test
    public void belowApi16TheSdkIsRefusedOnceAndNeverStarts() {
        GameHost.start();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            assertFalse(MoPubWrapper.init("unit"));
            assertTrue(MoPubWrapper.init("unit"));
        } finally {
            // Restores the real level even when an assertion fails, so code that runs later sees
            // the true SDK_INT.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        GameHost.idle();
        assertFalse(MoPubWrapper.isInitialized());
        assertEquals(Collections.emptyList(), MoPubInitTest.mopub());
    }
}
