/*
 * Robolectric tests of the VideoCodecSettings and ProxySettings preference screens. Each test
 * builds a screen with Robolectric, finds its preferences by key and feeds them values through
 * their change listeners. It then leaves the screen with a key press or a lifecycle call and reads
 * the stored values back from Settings.System, from ProxySettings' static getters or from
 * setting.txt in the app's files directory. The APN test registers CarriersProvider under the
 * "telephony" authority before the screen opens, so the APN list is built from rows the test
 * inserts.
 */
package com.htc.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.KeyEvent;

import com.htc.preference.HtcEditTextPreference;
import com.htc.preference.HtcListPreference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Settings.System values written through this resolver outlive a destroyed activity within the
     * test, which is how the second VideoCodecSettings screen sees what the first one stored.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Preference find(PreferenceActivity screen, String key) {
        return screen.findPreference(key);
    }

    /** What the preference does with a value the user enters: asks its change listener. */
    private static boolean accepts(Preference preference, String value) {
        // This calls the listener directly, bypassing Preference.callChangeListener, so the
        // preference's own value is not persisted; the later asserts show the screen keeps what
        // was accepted and stores it when left. A preference with no listener gives null here and
        // the call throws NullPointerException.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private static void press(PreferenceActivity screen, int keyCode) {
        // Only ACTION_DOWN is sent, with no matching ACTION_UP; the asserts that follow show the
        // screens act on the down event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void codecSettingsShowAndStoreTheCheckboxes() throws Exception {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the preferences are inflated and showing their stored state.
        ActivityController<VideoCodecSettings> screen = Robolectric.buildActivity(VideoCodecSettings.class).setup();
        CheckBoxPreference autoClose = (CheckBoxPreference) find(screen.get(), "auto_close");
        CheckBoxPreference warning = (CheckBoxPreference) find(screen.get(), "internet_warning");
        // On a fresh store, auto_close starts checked and internet_warning unchecked.
        assertTrue(autoClose.isChecked());
        assertFalse(warning.isChecked());
        autoClose.setChecked(false);
        warning.setChecked(true);
        press(screen.get(), KeyEvent.KEYCODE_BACK);
        // BACK stores each checkbox as an int, 0 for unchecked and 1 for checked, under the keys
        // the class declares.
        assertEquals(0, Settings.System.getInt(resolver, VideoCodecSettings.KEY_AUTO_CLOSE));
        assertEquals(1, Settings.System.getInt(resolver, VideoCodecSettings.KEY_INTERNET_WARNING));
        // The first instance is destroyed before the second is built, so the second can only learn
        // the value through the stored setting.
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(VideoCodecSettings.class).setup();
        autoClose = (CheckBoxPreference) find(screen.get(), "auto_close");
        assertFalse(autoClose.isChecked());
        autoClose.setChecked(true);
        press(screen.get(), KeyEvent.KEYCODE_HOME);
        assertEquals(1, Settings.System.getInt(resolver, VideoCodecSettings.KEY_AUTO_CLOSE));
        // leaving the screen any other way stores them too
        autoClose.setChecked(false);
        // A pause with no key press also stores the latest change, here turning 1 back into 0.
        screen.pause();
        assertEquals(0, Settings.System.getInt(resolver, VideoCodecSettings.KEY_AUTO_CLOSE));
    }

    @Test
    public void proxySettingsShowRefuseAndStoreTheFields() throws IOException {
        // Only the upper UDP bound and the RTSP IP are preset; the lower bound shows 1024 and the
        // RTSP port shows 0 with nothing stored.
        ProxySettings.setUDPTo(resolver, 6000);
        ProxySettings.setRTSPProxyIP(resolver, "10.0.0.1");
        ActivityController<ProxySettings> screen = Robolectric.buildActivity(ProxySettings.class).setup();
        ProxySettings settings = screen.get();
        HtcEditTextPreference from = (HtcEditTextPreference) find(settings, "udp_port_range_from");
        HtcEditTextPreference to = (HtcEditTextPreference) find(settings, "udp_port_range_to");
        HtcEditTextPreference rtspIp = (HtcEditTextPreference) find(settings, "default_rtsp_proxy_ip");
        HtcEditTextPreference rtspPort = (HtcEditTextPreference) find(settings, "default_rtsp_proxy_port");
        assertEquals("1024", from.getSummary());
        assertEquals("6000", to.getSummary());
        assertEquals("10.0.0.1", rtspIp.getSummary());
        assertEquals("0", rtspPort.getSummary());

        // With the upper bound at 6000, a lower bound of 5000 passes; 6000 fails because it equals
        // the upper bound; 1023 fails because it is under 1024; text that is not a number fails.
        assertTrue(accepts(from, "5000"));
        assertFalse(accepts(from, "6000"));
        assertFalse(accepts(from, "1023"));
        assertFalse(accepts(from, "port"));
        // After 5000 was accepted as the lower bound, an upper bound of 5000 is refused, while
        // 65536 is accepted.
        assertFalse(accepts(to, "5000"));
        assertTrue(accepts(to, "65536"));
        // The RTSP port accepts up to 65536 and refuses 65537.
        assertTrue(accepts(rtspPort, "65536"));
        assertFalse(accepts(rtspPort, "65537"));
        assertTrue(accepts(rtspPort, "554"));
        assertTrue(accepts(rtspIp, "10.0.0.2"));

        // For the RTSP port, only the last accepted value, 554, is stored; the earlier 65536 is
        // not.
        press(settings, KeyEvent.KEYCODE_BACK);
        assertEquals(5000, ProxySettings.getUDPFrom(resolver));
        assertEquals(65536, ProxySettings.getUDPTo(resolver));
        assertEquals(554, ProxySettings.getRTSPProxyPort(resolver));
        assertEquals("10.0.0.2", ProxySettings.getRTSPProxyIP(resolver));

        assertTrue(accepts(rtspPort, "8554"));
        // setText changes the preference's text directly, without calling the change listener.
        from.setText("5000");
        screen.pause();
        assertEquals(8554, ProxySettings.getRTSPProxyPort(resolver));
        // setting.txt holds key=value lines, each ended by a newline.
        String written = new String(Files.readAllBytes(new File(settings.getFilesDir(), "setting.txt").toPath()));
        // the editor text of the first field on screen is filled when its view is first bound
        assertTrue(written, written.contains("rtspproxyip=10.0.0.1\n"));
        assertTrue(written, written.contains("minudpport=5000\n"));
        screen.stop().destroy();
    }

    @Test
    public void apnListComesFromTheCarriersTable() {
        // The provider has to be registered before any rows are added, because the rows are
        // inserted through it.
        CarriersProvider carriers = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        Host.addCarrier("Web", "web.example", 1, "default,internet", 0);
        Host.addCarrier("Old", "old.example", 0, "default,internet", 0);
        Host.addCarrier("MMS", "mms.example", 1, "mms", 0);
        Host.addCarrier("Web2", "web2.example", 1, "default,internet", 0);
        ActivityController<ProxySettings> screen = Robolectric.buildActivity(ProxySettings.class).setup();
        HtcListPreference apn = (HtcListPreference) find(screen.get(), "default_apn");
        assertTrue(apn.isEnabled());
        // Of the four inserted rows, only two become entries after the leading AUTO entry.
        assertEquals(3, apn.getEntries().length);
        assertEquals("AUTO", apn.getEntries()[0]);
        assertEquals("web.example", apn.getEntries()[1]);
        // allClosed is false when no cursor was ever opened, so this also shows the screen queried
        // the provider at least once.
        assertTrue(carriers.allClosed());

        // of two rows with the same type, the one picked is stored
        assertTrue(accepts(apn, apn.getEntryValues()[1].toString()));
        press(screen.get(), KeyEvent.KEYCODE_BACK);
        assertEquals("Web", ProxySettings.getAPNName(resolver));
        assertEquals("default,internet", ProxySettings.getAPNType(resolver));
        assertEquals("web.example", ProxySettings.getAPNAPN(resolver));
    }

    @Test
    public void previousUriPositionAndApnKeepOneSlot() {
        // getPreviousURIPosition returns the stored position only for the URI it was stored with;
        // any other URI, and null, give 0.
        ProxySettings.setPreviousURIPosition(resolver, "rtsp://a/1", 5000);
        assertEquals(5000, ProxySettings.getPreviousURIPosition(resolver, "rtsp://a/1"));
        assertEquals(0, ProxySettings.getPreviousURIPosition(resolver, "rtsp://a/2"));
        assertEquals(0, ProxySettings.getPreviousURIPosition(resolver, null));
        // A position of -1 leaves the stored 5000 untouched.
        ProxySettings.setPreviousURIPosition(resolver, "rtsp://a/1", -1);
        assertEquals(5000, ProxySettings.getPreviousURIPosition(resolver, "rtsp://a/1"));
        ProxySettings.setPreviousURIPosition(resolver, "rtsp://a/2", 7000);
        assertEquals(0, ProxySettings.getPreviousURIPosition(resolver, "rtsp://a/1"));

        ProxySettings.setPreviousAPN(resolver, "a", "web.example");
        assertEquals("web.example", ProxySettings.getPreviousAPN(resolver, "a"));
        // An APN is returned only for the key it was stored under; any other key gives null.
        assertNull(ProxySettings.getPreviousAPN(resolver, "b"));
    }
}
