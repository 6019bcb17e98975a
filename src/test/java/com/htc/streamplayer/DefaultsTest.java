/*
 * Checks how player defaults come from an operator customization file. Each test writes the XML
 * under the device folder, reads it through HTCStreamPlayerCustomization, and checks it through
 * the ProxySettings getters and the system settings that the boot broadcast writes. Every test
 * starts and ends with an empty static cache and no device files, so nothing one test writes
 * reaches the next.
 */
package com.htc.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The operator's customization file, the defaults receiver and the settings getters' fallback. */
@RunWith(RobolectricTestRunner.class)
public class DefaultsTest {
    /**
     * Folder the customization files are written to. A file named after the operator numeric is
     * read if it exists, else default.xml.
     */
    private static final String MNS = "/system/customize/MNS/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Wraps the given item elements in the customization, app and function elements the reader
     * looks for, so a test passes only its items.
     */
    private static String operatorFile(String items) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<customization><app>"
                + "<function name=\"HtcStreamPlayer\">" + items + "</function></app></customization>\n";
    }

    /**
     * Runs both before and after each test: it clears the static cached setting and deletes every
     * file and folder that Host wrote.
     */
    @Before
    @After
    public void resetCache() {
        HTCStreamPlayerCustomization.mDefaultSetting = null;
        Host.removeDeviceFiles();
    }

    @Test
    public void readsTheOperatorsFileElseDefaultXml() throws IOException {
        // The operator numeric decides which file is looked for; while neither file exists the
        // reader returns null.
        SystemProperties.set("gsm.operator.numeric", "46692");
        HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
        assertNull(customization.getDefaultSetting());

        // Only default.xml exists here, so its udp_port_range_from of 2000 is the value returned.
        Host.writeDeviceFile(MNS + "default.xml", operatorFile(
                "<item name=\"autoclose\">false</item><item name=\"udp_port_range_from\">2000</item>"));
        assertEquals(2000, customization.getDefaultSetting().getUDPFrom());

        // Clears the cached setting so that the next read looks at the files again. With 46692.xml
        // now beside default.xml, the operator's own file wins, as the 3000 below shows.
        HTCStreamPlayerCustomization.mDefaultSetting = null;
        Host.writeDeviceFile(MNS + "46692.xml", operatorFile(
                "<item name=\"autoclose\">false</item><item name=\"internetwarning\">true</item>"
                + "<item name=\"udp_port_range_from\">3000</item><item name=\"udp_port_range_to\">4000</item>"
                + "<item name=\"default_apn\">internet</item>"
                + "<item name=\"default_rtsp_proxy_ip\">10.1.1.1</item><item name=\"default_rtsp_proxy_port\">554</item>"
                + "<item name=\"default_http_proxy_ip\">10.1.1.2</item><item name=\"default_http_proxy_port\">8080</item>"));
        // Each item of the operator file comes back from one getter: ports as ints, the addresses
        // and the APN as strings.
        HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();
        assertFalse(setting.getAutoClose());
        assertTrue(setting.getInternetWarning());
        assertEquals(3000, setting.getUDPFrom());
        assertEquals(4000, setting.getUDPTo());
        assertEquals("internet", setting.getAPN());
        assertEquals("10.1.1.1", setting.getRTSPProxyIP());
        assertEquals(554, setting.getRTSPProxyPort());
        assertEquals("10.1.1.2", setting.getHTTPProxyIP());
        assertEquals(8080, setting.getHTTPProxyPort());

        // the settings getters fall back to it while their key is missing
        assertFalse(ProxySettings.getAutoClose(resolver));
        assertTrue(ProxySettings.getInternetWarning(resolver));
        assertEquals(3000, ProxySettings.getUDPFrom(resolver));
        assertEquals("10.1.1.1", ProxySettings.getRTSPProxyIP(resolver));
        assertEquals(8080, ProxySettings.getHTTPProxyPort(resolver));
        // Once a value is stored under its key, the getter returns it instead of the file's 3000.
        ProxySettings.setUDPFrom(resolver, 5000);
        assertEquals(5000, ProxySettings.getUDPFrom(resolver));
    }

    @Test
    public void bootWritesDefaultsOncePerRomVersion() throws IOException {
        // The test name's rule is checked by writing maxudpport by hand between two boots with the
        // same properties; the second boot must leave it alone.
        SystemProperties.set("ro.product.brand", "brand");
        SystemProperties.set("ro.product.name", "phone");
        SystemProperties.set("ro.build.version.release", "2.3.5");
        SystemProperties.set("ro.product.version", "1.20.651.3");
        // The user agent and WAP profile carry placeholders that the receiver fills in from the
        // system properties set above.
        Host.writeDeviceFile(MNS + "default.xml", operatorFile(
                "<item name=\"rtspuseragent\">Player/%ROM_VERSION%</item>"
                + "<item name=\"wapprofile\">http://wap/%CDMA_ROM_VERSION%.xml</item>"
                + "<item name=\"default_rtsp_proxy_ip\">10.1.1.1</item>"
                + "<item name=\"default_rtsp_proxy_port\">554</item>"));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        // Runs the main looper so the broadcast is delivered and the receiver has written its
        // settings before the checks.
        Host.run(50);
        // %ROM_VERSION% is replaced by ro.build.version.release, 2.3.5.
        assertEquals("Player/2.3.5", get("rtspuseragent"));
        assertEquals("http://wap/1206513.xml", get("wapprofile"));
        assertEquals("10.1.1.1", get("rtspproxyip"));
        assertEquals("554", get("rtspproxyport"));
        // maxudpport is written even though the file has no item for it.
        assertEquals("65535", get("maxudpport"));
        assertEquals("1.20.651.3", get("romversion"));

        // Changes one written value by hand, then boots again with unchanged properties.
        Settings.System.putString(resolver, "streamplayer_maxudpport_HTC", "6000");
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        Host.run(50);
        // The hand-set 6000 survives, so the second boot did not rewrite this key.
        assertEquals("6000", get("maxudpport"));
    }

    @Test
    public void bootWithoutOperatorFileWritesBuiltInUserAgent() {
        // No customization file exists in this test, because resetCache removed every device file.
        SystemProperties.set("ro.product.brand", "brand");
        SystemProperties.set("ro.product.name", "phone");
        SystemProperties.set("ro.build.version.release", "2.3.5");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.run(50);
        // Without a file, the user agent is built from the brand, a fixed 1.0, the product name
        // and the release, in that order.
        assertEquals("HTC Streaming Player brand / 1.0 / phone / 2.3.5", get("rtspuseragent"));
        // No wapprofile key is written at all when no file provides one.
        assertNull(get("wapprofile"));
    }

    /**
     * Reads a written setting by its stored key: the short name between the fixed prefix and
     * suffix that the receiver uses.
     */
    private String get(String name) {
        return Settings.System.getString(resolver, "streamplayer_" + name + "_HTC");
    }
}
