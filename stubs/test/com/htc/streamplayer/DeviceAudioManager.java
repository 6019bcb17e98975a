/*
 * Stand-in for the device's audio hardware (with DeviceAudioSystem), for tests only:
 * AudioManager.setParameters hands its string to the hardware as the platform does, where
 * Robolectric's AudioManager refuses one that does not end with ';'. Tests name it in
 * @Config(shadows = ...).
 */
package com.htc.streamplayer;

import android.media.AudioManager;
import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class DeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        AudioSystem.setParameters(keyValuePairs);
    }
}
