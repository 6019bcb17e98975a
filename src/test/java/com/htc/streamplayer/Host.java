package com.htc.streamplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, shared by the tests and the launcher: the media engine's clips and events,
 * the screen's surface, and the main looper run beside the view's real-time player thread.
 */
class Host {
    private static final Deque<File> deviceFiles = new ArrayDeque<File>();

    /**
     * Registers a clip (a live stream has no duration); a stream's engine reports its buffer
     * full once playback starts.
     */
    static ShadowMediaPlayer.MediaInfo addClip(Uri uri, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        info.scheduleEventAtOffset(1, (mp, shadow) -> bufferingUpdate(mp, 100));
        if (durationMs <= 0) {
            // a live stream has no end: the engine would otherwise complete it at once
            info.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, shadow) -> { });
        }
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        return info;
    }

    static void bufferingUpdate(MediaPlayer mp, int percent) {
        MediaPlayer.OnBufferingUpdateListener l =
                ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        l.onBufferingUpdate(mp, percent);
    }

    static void videoSize(MediaPlayer mp, int width, int height) {
        MediaPlayer.OnVideoSizeChangedListener l =
                ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
        l.onVideoSizeChanged(mp, width, height);
    }

    /** Starts the player screen as a VIEW intent does, and hands its view a surface. */
    static ActivityController<VideoPlayerActivity> start(Uri uri) {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(
                VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        giveSurface(controller.get());
        return controller;
    }

    static void giveSurface(VideoPlayerActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view(activity)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static VideoPlayerView view(VideoPlayerActivity activity) {
        return (VideoPlayerView) activity.findViewById(R.id.video);
    }

    static PlayerController controller(VideoPlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "mController");
    }

    static MediaPlayer mediaPlayer(VideoPlayerActivity activity) {
        return ReflectionHelpers.getField(view(activity), "mMediaPlayer");
    }

    /** Runs the main looper beside the player thread for about ms milliseconds. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs until the condition holds, for at most maxMs; returns whether it held. */
    static boolean runUntil(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Writes a file at one of the device's paths (the machines run as root); the folders it
     * makes are noted too, so that removeDeviceFiles takes all of them away again.
     */
    static File writeDeviceFile(String path, String text) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        Deque<File> made = new ArrayDeque<File>();
        for (; !dir.exists(); dir = dir.getParentFile()) {
            made.push(dir);
        }
        for (File d : made) {
            d.mkdir();
            deviceFiles.push(d);
        }
        deviceFiles.push(file);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static void removeDeviceFiles() {
        while (!deviceFiles.isEmpty()) {
            deviceFiles.pop().delete();
        }
    }

    /** Adds a row to the carriers table (CarriersProvider, registered by the test). */
    static void addCarrier(String name, String apn, int current, String type, int preferred) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("apn", apn);
        values.put("current", current);
        values.put("type", type);
        values.put("preferred", preferred);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://telephony/carriers"), values);
    }
}
