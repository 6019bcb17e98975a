/*
 * Stand-in for the device's audio hardware (with DeviceEqualizer and DeviceAudioManager), for
 * tests only: its parameters answer what was last set through AudioSystem.setParameters, where
 * Robolectric's AudioSystem answers null. Tests name it in @Config(shadows = ...).
 */
package com.htc.streamplayer;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(AudioSystem.class)
public class DeviceAudioSystem extends ShadowAudioSystem {
    private static String sParameters = null;

    @Implementation
    protected static int setParameters(String keyValuePairs) {
        sParameters = keyValuePairs;
        return AudioSystem.SUCCESS;
    }

    @Implementation
    protected static String getParameters(String keys) {
        return sParameters;
    }

    @Resetter
    public static void reset() {
        sParameters = null;
        ShadowAudioSystem.reset();
    }
}
