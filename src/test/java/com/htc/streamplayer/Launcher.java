/*
 * Runs the app on the host by hand and prints what it shows, asserting nothing. Its one method
 * picks a screen from the launch property, drives it through Host and writes its state to standard
 * output. The player path registers a clip, starts the screen, plays for three seconds, prints the
 * view and controller state and destroys the screen. The other paths print the preference values,
 * or the settings the boot receiver writes.
 */
package com.htc.streamplayer;

import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program on the host (see the README); the ordinary test command leaves it out.
 * -Dlaunch=player (the default) plays -Duri for a clip of -Dclip milliseconds; settings, proxy
 * and receiver start VideoCodecSettings, ProxySettings or MMPlayerReceiver's broadcast instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        // A missing launch property, or any value not listed, falls through to the player.
        switch (System.getProperty("launch", "player")) {
            case "settings":
                showSettings(VideoCodecSettings.class);
                break;
            case "proxy":
                showSettings(ProxySettings.class);
                break;
            case "receiver":
                boot();
                break;
            default:
                // The defaults are a local RTSP URI and a 20000 ms clip.
                play(Uri.parse(System.getProperty("uri", "rtsp://127.0.0.1/clip.3gp")),
                        Integer.getInteger("clip", 20000));
        }
    }

    private void play(Uri uri, int clipMs) {
        // The clip is registered before the screen starts, because the screen opens the URI while
        // it is created.
        Host.addClip(uri, clipMs);
        ActivityController<VideoPlayerActivity> screen = Host.start(uri);
        // Three seconds on the main looper beside the player thread, so playback starts and the
        // controller updates before the prints.
        Host.run(3000);
        VideoPlayerView view = Host.view(screen.get());
        PlayerController controller = Host.controller(screen.get());
        System.out.println("player status: " + view.getStatus());
        System.out.println("controller status: " + controller.getBufferInfoText());
        // Position and duration are read from the controller's private TextViews through
        // reflection.
        System.out.println("position: " + text(controller, "mCurrentTime"));
        System.out.println("duration: " + text(controller, "mEndTime"));
        screen.destroy();
    }

    private static String text(PlayerController controller, String field) {
        return ((TextView) ReflectionHelpers.getField(controller, field)).getText().toString();
    }

    /**
     * Prints each top-level preference: [x] or [ ] for a checkbox, else its summary, which prints
     * as null when it has none.
     */
    private void showSettings(Class<? extends PreferenceActivity> screenClass) {
        ActivityController<? extends PreferenceActivity> screen =
                Robolectric.buildActivity(screenClass).setup();
        PreferenceScreen preferences = screen.get().getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            String shown = preference instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) preference).isChecked() ? "[x]" : "[ ]")
                    : String.valueOf(preference.getSummary());
            System.out.println(preference.getTitle() + ": " + shown);
        }
        // Steps through pause and stop before destroy, the order in which the activity lifecycle
        // ends.
        screen.pause().stop().destroy();
    }

    private void boot() {
        // Lets the receiver handle a boot broadcast, then prints every setting key it may write,
        // with null for any it did not write.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.run(100);
        for (String name : new String[] {"minudpport", "maxudpport", "buffertime", "rtsptimeout",
                "rtptimeout", "rtcpreportinterval", "rtspkeepaliveinterval", "rtspuseragent",
                "wapprofile", "rtspproxyip", "rtspproxyport", "httpproxyip", "httpproxyport",
                "romversion"}) {
            String key = "streamplayer_" + name + "_HTC";
            System.out.println(key + " = " + Settings.System.getString(
                    RuntimeEnvironment.getApplication().getContentResolver(), key));
        }
    }
}
