/*
 * Covers the helpers the player depends on, a few tests per area. These are the network and APN
 * lookups of NetworkCheck, the stored and applied styles of SoundEffect, the batch file reader
 * SmpBatchTester and the seek bar sizes from ResUtil. Each test runs on the Robolectric host and
 * sets up what it needs there: connectivity state, a carriers provider, device files or shadow
 * classes.
 */
package com.htc.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioSystem;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The application context that every helper takes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkTypeNames() {
        // Known types are returned as their constant names.
        assertEquals("TYPE_WIFI", NetworkCheck.getNetworkTypeString(ConnectivityManager.TYPE_WIFI));
        // The raw type 12 is named too, not only the public ConnectivityManager constants.
        assertEquals("TYPE_MOBILE_FOTA", NetworkCheck.getNetworkTypeString(12));
        // An unknown type keeps its number in parentheses, as phone type 0 does below.
        assertEquals("TYPE_UNKNOWN(99)", NetworkCheck.getNetworkTypeString(99));
        assertEquals("PHONE_NETWORK_TYPE_HSDPA",
                NetworkCheck.getPhoneNetworkTypeString(TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals("PHONE_NETWORK_TYPE_UNKNOWN(0)", NetworkCheck.getPhoneNetworkTypeString(0));
    }

    @Test
    public void networkStateFollowsTheHost() {
        // In the host's default state, where the active network is a connected mobile one, the
        // mobile checks pass and the wifi check fails.
        assertTrue(NetworkCheck.isNetworkOK(context));
        assertTrue(NetworkCheck.isMobileNetworkOK(context));
        assertFalse(NetworkCheck.isWifiNetwork(context));
        assertEquals(ConnectivityManager.TYPE_MOBILE, NetworkCheck.getActiveNetworkType(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi info, once made active, turns the wifi check on and makes wifi the
        // active type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        assertTrue(NetworkCheck.isWifiNetwork(context));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkCheck.getActiveNetworkType(context));

        // With both networks disconnected and no active network, isNetworkOK fails and the active
        // type falls back to NetworkCheck.TYPE_UNKNOWN.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkCheck.isNetworkOK(context));
        assertEquals(NetworkCheck.TYPE_UNKNOWN, NetworkCheck.getActiveNetworkType(context));
    }

    @Test
    public void apnLookUpsQueryTheCarriersTable() {
        // without the provider every query fails
        assertFalse(NetworkCheck.isAPNValid(context, "web.example"));
        // The failed lookups return an empty string, not null.
        assertEquals("", NetworkCheck.getAPNTypeFromAPN(context, "web.example"));
        assertEquals("", NetworkCheck.getSystemPreferAPN(context));

        Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        // The arguments are name, apn, current, type and preferred; only this first row is
        // preferred.
        Host.addCarrier("Web", "web.example", 1, "default,hipri", 1);
        Host.addCarrier("MMS", "mms.example", 1, "mms", 0);
        Host.addCarrier("Old", "old.example", 0, "default,internet", 0);
        assertTrue(NetworkCheck.isAPNValid(context, "web.example"));
        // mms.example is current but its type is only mms, and old.example has default in its type
        // but is not current. Both are rejected; only web.example passes.
        assertFalse(NetworkCheck.isAPNValid(context, "mms.example"));
        assertFalse(NetworkCheck.isAPNValid(context, "old.example"));
        assertEquals("default,hipri", NetworkCheck.getAPNTypeFromAPN(context, "web.example"));
        // The preferred APN and its type come from the row whose preferred column is 1.
        assertEquals("web.example", NetworkCheck.getSystemPreferAPN(context));
        assertEquals("default,hipri", NetworkCheck.getSystemPreferAPNType(context));
    }

    @Test
    public void soundEffectStoresTheStyle() {
        // Index 7 selects the style named Equalizer.
        SoundEffect.setAudioStyleByIndex(7, context);
        assertEquals("Equalizer", SoundEffect.getCurrentAudioStyle(context));
        // A negative index falls back to Original.
        SoundEffect.setAudioStyleByIndex(-1, context);
        assertEquals(SoundEffect.Original, SoundEffect.getCurrentAudioStyleIndex(context));
        // An equalizer index far past the end, 99, gives ROCK and also sets the style to
        // Equalizer.
        SoundEffect.setEqualizerStyleByIndex(99, context);
        assertEquals("ROCK", SoundEffect.getCurrentAudioStyle(context));
        assertEquals(SoundEffect.Equalizer, SoundEffect.getCurrentAudioStyleIndex(context));
        // Switching to SRS keeps the last equalizer style, ROCK, in the SoundEffect preferences
        // under LastEQStyle.
        SoundEffect.setAudioStyle("SRS", context);
        assertEquals("ROCK", context.getSharedPreferences("SoundEffect", 0).getString("LastEQStyle", null));
        assertEquals(SoundEffect.SRS, SoundEffect.getCurrentAudioStyleIndex(context));
    }

    /**
     * The listed shadow classes take the place of the effect, audio system and audio manager
     * classes for this test only.
     */
    @Test
    @Config(shadows = {DeviceEqualizer.class, DeviceAudioSystem.class, DeviceAudioManager.class})
    public void soundEffectAppliesTheStyleToASession() {
        // SRS on session 5 creates a BassBoost with strength 1000 and enables it. It also leaves
        // srsfx_sidechain set to an empty value.
        SoundEffect.setAudioEffect(context, "SRS", 5);
        BassBoost srs = ReflectionHelpers.getStaticField(SoundEffect.class, "mSRS");
        assertEquals(1000, srs.getRoundedStrength());
        assertTrue(srs.getEnabled());
        assertEquals("srsfx_sidechain=;", AudioSystem.getParameters("srsfx_sidechain"));

        // Moving to an equalizer style releases the SRS effect and sets the equalizer to the Jazz
        // preset.
        SoundEffect.setAudioEffect(context, "Jazz", 5);
        assertNull(ReflectionHelpers.getStaticField(SoundEffect.class, "mSRS"));
        Equalizer equalizer = ReflectionHelpers.getStaticField(SoundEffect.class, "mEqualizer");
        assertEquals("Jazz", equalizer.getPresetName(equalizer.getCurrentPreset()));
        assertTrue(equalizer.getEnabled());

        // a stored equalizer style is played as Original: both effects are released
        SoundEffect.setAudioStyle("Jazz", context);
        // enableCurrentSoundEffect rewrites the stored style, so getCurrentAudioStyle reads
        // Original afterwards.
        SoundEffect.enableCurrentSoundEffect(context, 5);
        assertEquals("Original", SoundEffect.getCurrentAudioStyle(context));
        assertNull(ReflectionHelpers.getStaticField(SoundEffect.class, "mEqualizer"));

        // After the SRS parameter string the hardware setting reads SRS; after the plain Original
        // string it reads Original.
        AudioSystem.setParameters("active_ap=Stream;dolby_srs_eq=SRS");
        assertEquals("SRS", SoundEffect.getHWSoundEffectSetting());
        AudioSystem.setParameters("Original");
        assertEquals("Original", SoundEffect.getHWSoundEffectSetting());
    }

    @Test
    public void batchFileHandsOutItsUrisAndKeepsResults() throws IOException {
        // The tester reads /sdcard/SmpBatch.txt and writes /sdcard/SmpBatchResult.txt, the two
        // paths this test writes and reads.
        SmpBatchTester tester = new SmpBatchTester();
        try {
            // Loading fails when the file is missing, and again when it is empty.
            assertFalse(tester.loadBatchFile());
            Host.writeDeviceFile("/sdcard/SmpBatch.txt", "");
            assertFalse(tester.loadBatchFile());
            Host.writeDeviceFile("/sdcard/SmpBatch.txt", "rtsp://a/1\nrtsp://a/2\n");
            assertTrue(tester.loadBatchFile());
            // URIs are handed out one per line in file order. Each writeResult appends the last
            // URI handed out, a space and the result.
            assertEquals(Uri.parse("rtsp://a/1"), tester.getNextUri());
            assertTrue(tester.writeResult("OK"));
            assertEquals(Uri.parse("rtsp://a/2"), tester.getNextUri());
            assertTrue(tester.writeResult("ERROR"));
            // After the last line, getNextUri returns null.
            assertNull(tester.getNextUri());
            assertEquals("rtsp://a/1 OK\nrtsp://a/2 ERROR\n",
                    new String(Files.readAllBytes(Paths.get("/sdcard/SmpBatchResult.txt"))));
        } finally {
            // The result file is written by the tester, not by Host, so it is deleted here by
            // name.
            Files.deleteIfExists(Paths.get("/sdcard/SmpBatchResult.txt"));
            Host.removeDeviceFiles();
        }
    }

    @Test
    public void seekBarArtComesFromTheAppsResources() {
        // In the default configuration the thumb is 20 wide and the track 220, and the seek bar
        // width equals the track's.
        assertEquals(20, ResUtil.getSeekBarThumb(context).getIntrinsicWidth());
        assertEquals(220, ResUtil.getSeekBarBg(context).getIntrinsicWidth());
        assertEquals(220, ResUtil.getSeekBarWidth(context));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void seekBarWidthIsTheTracksOffA320WideDisplay() {
        assertEquals(ResUtil.getSeekBarBg(context).getIntrinsicWidth(), ResUtil.getSeekBarWidth(context));
    }
}
