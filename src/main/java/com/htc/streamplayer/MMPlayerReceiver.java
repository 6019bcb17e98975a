/*
 * Refreshes the stream player entries in Settings.System when a broadcast arrives after the
 * product version has changed. It compares ro.product.version with the version stored by the last
 * run and does nothing when they match. Otherwise it starts from built-in defaults, sets a
 * generated user agent, overlays the name/value pairs parsed from the customization file, and
 * writes each non-empty value under its own key. The current version is stored too, so later
 * broadcasts are skipped until the version changes again.
 */
package com.htc.streamplayer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

public class MMPlayerReceiver extends BroadcastReceiver {
    private static final String TAG = "MMPlayerReceiver";
    /**
     * Built-in values used when the customization file has no entry for a name; values left empty
     * are never written.
     */
    private String minudpport = "1024";
    private String maxudpport = "65535";
    private String buffertime = "7";
    private String rtsptimeout = "25000";
    private String rtptimeout = "25000";
    private String rtcpreportinterval = "3000";
    private String rtspkeepaliveinterval = "35000";
    private String rtspuseragent = "";
    private String wapprofile = "";
    private String rtspproxyip = "";
    private String rtspproxyport = "";
    private String httpproxyip = "";
    private String httpproxyport = "";
    private String romversion = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver resolver = context.getContentResolver();

        // mmplayer setting apply
        String dbromversion = Settings.System.getString(resolver,
                "streamplayer_romversion_HTC");
        // An unset property reads as 0. On a first run nothing is stored yet, so the stored
        // version is null, the comparison fails and everything is written.
        romversion = SystemProperties.get("ro.product.version", "0");
        // Only rewrite the settings when the stored rom version differs from
        // the current ro.product.version value
        if (!(romversion.equals(dbromversion))) {
            // Order matters: the generated user agent is set before the file's entries are
            // applied, so a file rtspuseragent replaces it, and only then are the values written.
            init_mm_value();
            apply_sie_mm_value();
            init_mm_settings(resolver);
        }
    }

    /**
     * Null or empty values are skipped, leaving any existing setting untouched. Keys are
     * streamplayer_, then the name, then a fixed suffix; buffertime, for example, is stored under
     * streamplayer_buffertime plus that suffix.
     */
    private void put_mm_settings(ContentResolver resolver, String name,
            String value) {
        if (value == null || value.length() <= 0) {
            return;
        }

        Log.i(TAG, "put(" + name + " = " + value + ")");
        Settings.System.putString(resolver, "streamplayer_" + name + "_HTC",
                value);
    }

    private void init_mm_settings(ContentResolver resolver) {
        put_mm_settings(resolver, "minudpport", minudpport);
        put_mm_settings(resolver, "maxudpport", maxudpport);
        put_mm_settings(resolver, "buffertime", buffertime);
        put_mm_settings(resolver, "rtsptimeout", rtsptimeout);
        put_mm_settings(resolver, "rtptimeout", rtptimeout);
        put_mm_settings(resolver, "rtcpreportinterval", rtcpreportinterval);
        put_mm_settings(resolver, "rtspkeepaliveinterval",
                rtspkeepaliveinterval);
        put_mm_settings(resolver, "rtspuseragent", rtspuseragent);
        put_mm_settings(resolver, "wapprofile", wapprofile);
        put_mm_settings(resolver, "rtspproxyip", rtspproxyip);
        put_mm_settings(resolver, "rtspproxyport", rtspproxyport);
        put_mm_settings(resolver, "httpproxyip", httpproxyip);
        put_mm_settings(resolver, "httpproxyport", httpproxyport);
        // Written after all other keys, so a run cut short before here leaves the old version
        // stored and the next broadcast writes everything again.
        put_mm_settings(resolver, "romversion", romversion);
    }

    private void init_mm_value() {
        String BrandName = SystemProperties.get("ro.product.brand", "unknown");
        String GenerationVersion = "1.0";
        String ProductName = SystemProperties.get("ro.product.name", "unknown");
        String ProductVersion = SystemProperties.get(
                "ro.build.version.release", "0.9");

        // For example, brand b, name p and release 4.0 give the fixed prefix followed by b / 1.0 /
        // p / 4.0.
        rtspuseragent = "HTC Streaming Player " + BrandName + " / "
                + GenerationVersion + " / " + ProductName + " / "
                + ProductVersion;
    }

    private void apply_sie_mm_value() {
        // mDefaultSetting is static, so this new instance reuses any result already parsed in this
        // process instead of reading the file again.
        HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
        HTCStreamPlayerCustomization.DefaultSetting setting = customization
                .getDefaultSetting();
        if (setting == null) {
            Log.i(TAG, "no SIE setting found");
            return;
        }

        // Names and values are read at the same index, so the value list must be at least as long
        // as the name list. A name that appears twice ends with its later value; with two
        // wapprofile entries, the second is kept.
        for (int i = 0; i < setting.getSettingName().size(); i++) {
            String name = setting.getSettingName().get(i);
            String value = setting.getSettingValue().get(i);
            if (name.equals("minudpport")) {
                minudpport = value;
            } else if (name.equals("maxudpport")) {
                maxudpport = value;
            } else if (name.equals("rtspuseragent")) {
                rtspuseragent = value;
            } else if (name.equals("wapprofile")) {
                wapprofile = value;
            } else if (name.equals("rtsptimeout")) {
                rtsptimeout = value;
            } else if (name.equals("rtptimeout")) {
                rtptimeout = value;
            } else if (name.equals("rtcpreportinterval")) {
                rtcpreportinterval = value;
            } else if (name.equals("rtspkeepaliveinterval")) {
                rtspkeepaliveinterval = value;
            } else if (name.equals("buffertime")) {
                buffertime = value;
            } else if (name.equals("rtspproxyip")) {
                rtspproxyip = value;
            } else if (name.equals("rtspproxyport")) {
                rtspproxyport = value;
            } else if (name.equals("httpproxyip")) {
                httpproxyip = value;
            } else if (name.equals("httpproxyport")) {
                httpproxyport = value;
            } else {
                Log.w(TAG, "no mapping name=" + name + ", value=" + value);
            }
        }
    }
}
