/*
 * Stand-in for the device's audio hardware (with DeviceAudioSystem), for tests only: the
 * equalizer presets that a device lists, where Robolectric's Equalizer has none. Tests name it
 * in @Config(shadows = ...).
 */
package com.htc.streamplayer;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Jazz", "Pop", "Rock"};
    private static final int PARAM_CURRENT_PRESET = 6;
    private static final int PARAM_NUM_PRESETS = 7;
    private static final int PARAM_GET_PRESET_NAME = 8;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        if (param.remaining() == 4 && param.getInt(0) == PARAM_CURRENT_PRESET) {
            return Optional.of(shortBuffer(-1)); // none chosen yet
        }
        if (param.remaining() == 4 && param.getInt(0) == PARAM_NUM_PRESETS) {
            return Optional.of(shortBuffer(PRESETS.length));
        }
        if (param.remaining() == 8 && param.getInt(0) == PARAM_GET_PRESET_NAME) {
            // the name, ended by a NUL
            return Optional.of(ByteBuffer.wrap(
                    (PRESETS[param.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
        }
        return super.getDefaultParameter(parameter);
    }

    private static ByteBuffer shortBuffer(int value) {
        return ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) value);
    }
}
