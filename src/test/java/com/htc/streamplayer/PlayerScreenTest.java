/*
 * Drives the whole player screen on the host. A clip is registered with Host, VideoPlayerActivity
 * is started by a VIEW intent and given a surface, and the main looper runs beside the view's
 * player thread until the view reaches the status a test waits for. Checks go through the view's
 * status and sizes, the controller's texts and buttons, the engine's position and the dialogs
 * shown. Teardown destroys the screen and waits for the player thread to end, so no thread runs on
 * into the next test.
 */
package com.htc.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Set by open; a test that ends its own screens clears it, so the teardown does not destroy a
     * screen twice.
     */
    private ActivityController<VideoPlayerActivity> screen;
    private VideoPlayerActivity activity;
    private VideoPlayerView view;
    private PlayerController controller;

    /**
     * Starts the screen, then keeps the view and the controller, the controller read from the
     * activity by reflection.
     */
    private void open(Uri uri) {
        screen = Host.start(uri);
        activity = screen.get();
        view = Host.view(activity);
        controller = Host.controller(activity);
    }

    /**
     * The clip is registered first, since the screen opens the URI while it is created.
     */
    private void play(String uri, int clipMs) {
        Host.addClip(Uri.parse(uri), clipMs);
        play(uri);
    }

    private void play(String uri) {
        open(Uri.parse(uri));
        // Waits up to 5 s for status 8, the status every playing check here starts from, then runs
        // 600 ms more before the caller checks anything.
        assertTrue(Host.runUntil(() -> view.getStatus() == 8, 5000));
        Host.run(600);
    }

    @After
    public void end() {
        if (screen != null) {
            screen.pause().stop().destroy();
            Host.runUntil(() -> ReflectionHelpers.getField(view, "mPlayerThread") == null, 2000);
        }
    }

    private String text(int id) {
        return ((android.widget.TextView) controller.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        controller.findViewById(id).performClick();
    }

    /**
     * Writes an int system setting, which ProxySettings reads when the screen starts or a clip
     * completes.
     */
    private void setting(String name, int value) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), name, value);
    }

    @Test
    public void playsEachProtocolAndMovesTheSeekBar() {
        // Expected protocol for each URI: RTSP and an .sdp over HTTP give 2, an .mp4 over HTTP
        // gives 3 and a content URI gives 0.
        String[][] cases = {{"rtsp://127.0.0.1/clip.3gp", "2"}, {"http://127.0.0.1/live.sdp", "2"},
                {"http://127.0.0.1/clip.mp4", "3"}, {"content://media/external/video/media/1", "0"}};
        for (String[] c : cases) {
            play(c[0], 10000);
            assertEquals(Integer.parseInt(c[1]), view.getProtocal());
            if (!c[1].equals("0")) { // a local clip shows no status panel
                assertEquals(activity.getString(c[1].equals("2") ? R.string.streamplayer_text_playing
                        : R.string.streamplayer_http_text_playing), text(R.id.buffer_info));
            }
            // The controller's time text shows the full 10000 ms duration, formatted the way the
            // view formats it.
            assertEquals(PlayerController.stringForTime(10000), text(R.id.time));
            assertEquals(view.stringForTime(10000), view.getDurationTime());
            SeekBar bar = (SeekBar) controller.findViewById(R.id.mediacontroller_progress);
            // The seek bar's mX must grow over one more second of play.
            int before = bar.mX;
            Host.run(1000);
            assertTrue(bar.mX > before);
            // Ends each screen inside the loop and clears screen, so the teardown has nothing left
            // to destroy.
            end();
            screen = null;
        }
        // a new URI opened while a clip plays takes its place
        play(cases[0][0]);
        Host.addClip(Uri.parse("rtsp://127.0.0.1/next.3gp"), 30000);
        view.openVideoURI(Uri.parse("rtsp://127.0.0.1/next.3gp"));
        // Waits until the view reaches status 8 with the new clip's 30000 ms duration.
        assertTrue(Host.runUntil(() -> view.getStatus() == 8 && view.getDuration() == 30000, 5000));
    }

    @Test
    public void controllerInflatedFromXmlTakesTouches() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute-set constructor is the one layout inflation calls; the layout is inflated
        // into it and onFinishInflate is called by hand.
        PlayerController xml = new PlayerController(context, Robolectric.buildAttributeSet().build());
        LayoutInflater.from(context).inflate(R.layout.player_controller, xml, true);
        xml.onFinishInflate();
        long now = SystemClock.uptimeMillis();
        // A touch arrives before any activity is set; the test only needs it not to throw.
        xml.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The activity is only built, not set up, before hide runs.
        xml.setVideoPlayerActivity(Robolectric.buildActivity(VideoPlayerActivity.class).get());
        xml.hide();
        assertEquals(View.INVISIBLE, xml.findViewById(R.id.btnReplay).getVisibility());
    }

    @Test
    public void pauseButtonAndHeadsetHookPauseAndResume() {
        play("rtsp://127.0.0.1/clip.3gp", 20000);
        // The pause button toggles: status 7 after the first click, 8 after the second.
        click(R.id.pause);
        assertTrue(Host.runUntil(() -> view.getStatus() == 7, 2000));
        // Runs 600 ms more so the buffer info text has switched to the paused text.
        Host.run(600);
        assertEquals(activity.getString(R.string.streamplayer_text_pause), text(R.id.buffer_info));
        click(R.id.pause);
        assertTrue(Host.runUntil(() -> view.getStatus() == 8, 2000));

        // KEYCODE_HEADSETHOOK sent to the activity toggles pause the same way.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(Host.runUntil(() -> view.getStatus() == 7, 2000));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(Host.runUntil(() -> view.getStatus() == 8, 2000));
    }

    @Test
    public void liveStreamStopsInsteadOfPausing() {
        // A duration of -1 registers a live stream, which the view reports as protocol 4.
        play("rtsp://127.0.0.1/live", -1);
        assertEquals(4, view.getProtocal());
        // The headset key takes the live stream to status 0, not the 7 of a paused clip.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(Host.runUntil(() -> view.getStatus() == 0, 2000));
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer() {
        play("rtsp://127.0.0.1/clip.3gp", 20000);
        SeekBar bar = (SeekBar) controller.findViewById(R.id.mediacontroller_progress);
        long now = SystemClock.uptimeMillis();
        // The press lands 10 px past mX plus 7, and the drag ends at x 107. On the 20000 ms clip
        // the engine's position must settle between 10000 and 11000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 7 + bar.mX + 10, 12, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 107, 12, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 107, 12, 0));
        ShadowMediaPlayer engine = shadowOf(Host.mediaPlayer(activity));
        assertTrue(Host.runUntil(() -> engine.getCurrentPositionRaw() >= 10000, 2000));
        assertTrue(engine.getCurrentPositionRaw() < 11000);
    }

    @Test
    public void fullScreenButtonSwitchesFitAndFull() {
        play("rtsp://127.0.0.1/clip.3gp", 20000);
        // The clip starts in screen mode 1, and each fullscreen click switches between 1 and 2.
        assertEquals(1, view.getScreenMode());
        // The view is laid out 320 wide, keeping the video's aspect: 640x480 halves to 320x240,
        // and 400x100 scaled by 0.8 gives 320x80.
        assertLaysOut(640, 480, 320, 240);
        assertLaysOut(400, 100, 320, 80);
        Host.videoSize(Host.mediaPlayer(activity), 640, 360);
        click(R.id.fullscreen);
        assertEquals(2, view.getScreenMode());
        // Measured with exact specs of 480x800, mode 2 fills the height: 640x360 scaled by 800/360
        // gives 1422.2, so 1422 by 800.
        assertMeasures(1422, 800);
        click(R.id.fullscreen);
        assertEquals(1, view.getScreenMode());
        // Mode 1 fits the width: 360 times 480/640 gives 270.
        assertMeasures(480, 270);
        view.switch2OriginalSize();
        // Original size ignores the specs and measures the video's own 640x360.
        assertMeasures(640, 360);
    }

    private void assertLaysOut(int videoWidth, int videoHeight, int width, int height) {
        Host.videoSize(Host.mediaPlayer(activity), videoWidth, videoHeight);
        // Runs 100 ms so the layout after the size change is done before the size is read.
        Host.run(100);
        assertEquals(width, view.getWidth());
        assertEquals(height, view.getHeight());
    }

    private void assertMeasures(int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    @Test
    public void endOfClipShowsReplayWhichPlaysAgain() {
        // With auto close off, completion shows the replay button instead of finishing the screen.
        setting("streamplayer_auto_close_HTC", 0);
        play("rtsp://127.0.0.1/clip.3gp", 1500);
        // Status 1 follows the end of the 1500 ms clip; 300 ms later the controller shows the
        // replay button.
        assertTrue(Host.runUntil(() -> view.getStatus() == 1, 4000));
        Host.run(300);
        assertEquals(View.VISIBLE, controller.findViewById(R.id.btnReplay).getVisibility());
        assertFalse(activity.isFinishing());
        // Replay opens the URI again, since completion ends the player thread, and playback
        // reaches status 8 once more.
        click(R.id.btnReplay);
        assertTrue(Host.runUntil(() -> view.getStatus() == 8, 4000));
    }

    @Test
    public void endOfClipClosesTheScreenWithAutoClose() {
        // No auto close setting is written here, so the finish comes from the value the getter
        // returns when the key is missing.
        play("rtsp://127.0.0.1/clip.3gp", 1500);
        assertTrue(Host.runUntil(() -> activity.isFinishing(), 4000));
    }

    @Test
    public void backKeyStopsAndCloses() {
        play("rtsp://127.0.0.1/clip.3gp", 20000);
        // Back needs both down and up. The view then drops its player thread and MediaPlayer,
        // returns to status 0, and the screen finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(view, "mPlayerThread") == null, 2000));
        assertEquals(0, view.getStatus());
        assertTrue(view.isMediaPlayerNull());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packetLossInfoShowsWeakSignalForThreeSeconds() {
        // Schedules an info event 800 ms into the clip, with the values the view turns into the
        // weak signal warning.
        ShadowMediaPlayer.MediaInfo clip = Host.addClip(Uri.parse("rtsp://127.0.0.1/clip.3gp"), 20000);
        clip.scheduleInfoAtOffset(800, 1, 1001);
        play("rtsp://127.0.0.1/clip.3gp");
        String playing = activity.getString(R.string.streamplayer_text_playing);
        String weak = playing + activity.getString(R.string.VideoView_warning_text_weak_signal);
        // While it shows, the warning is appended to the playing text.
        assertTrue(Host.runUntil(() -> weak.equals(text(R.id.buffer_info)), 2000));
        // Idling only the main looper for 3100 ms goes past the three seconds the warning stays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(playing, text(R.id.buffer_info));
    }

    @Test
    public void packetLossFileReachesTheController() throws IOException {
        try {
            // the folder must be there when playback starts to watch it
            Host.writeDeviceFile("/data/StreamingPacketLost.txt", "");
            play("rtsp://127.0.0.1/clip.3gp", 20000);
            double[] rates = new double[2];
            // A second observer records the loss rates the view reports when the watched file
            // changes.
            view.addObserver(new PlayerController(activity) {
                @Override
                public void onNotifyPacketLossedToObserver(double audio, double video) {
                    rates[0] = audio;
                    rates[1] = video;
                }
            });
            // Writing the watched file must produce the weak signal text and the audio and video
            // loss rates 0.9 and 0.5.
            Host.writeDeviceFile("/data/StreamingPacketLost.txt", "a 90 10 v 50 50\n");
            String weak = activity.getString(R.string.streamplayer_text_playing)
                    + activity.getString(R.string.VideoView_warning_text_weak_signal);
            assertTrue(Host.runUntil(() -> weak.equals(text(R.id.buffer_info)), 3000));
            assertEquals(0.9, rates[0], 1e-9);
            assertEquals(0.5, rates[1], 1e-9);
        } finally {
            // Also removes the /data folder if writeDeviceFile made it.
            Host.removeDeviceFiles();
        }
    }

    @Test
    public void refusedStreamShowsTheErrorDialog() {
        // An error 300 ms into the clip makes the view show its error dialog with the platform's
        // unknown error text.
        Host.addClip(Uri.parse("rtsp://127.0.0.1/refused"), 20000).scheduleErrorAtOffset(300, 1, -1004);
        play("rtsp://127.0.0.1/refused");
        assertTrue(Host.runUntil(view::errorExists, 2000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(android.R.string.VideoView_error_text_unknown),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void missingUriEndsInItsStatus() {
        // A VIEW intent with no data leaves the URI null, and the view ends in status -1.
        open(null);
        assertTrue(Host.runUntil(() -> view.getStatus() == -1, 2000));
    }

    @Test
    public void noNetworkPlaysNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnects the mobile network, which is the host's active network by default.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        Host.addClip(Uri.parse("rtsp://127.0.0.1/clip.3gp"), 20000);
        open(Uri.parse("rtsp://127.0.0.1/clip.3gp"));
        // The view settles in status -5, stays there 500 ms later and never starts the engine.
        assertTrue(Host.runUntil(() -> view.getStatus() == -5, 3000));
        Host.run(500);
        assertEquals(-5, view.getStatus());
        assertFalse(shadowOf(Host.mediaPlayer(activity)).isReallyPlaying());
    }

    @Test
    public void internetWarningAsksBeforeStreaming() {
        // With the warning setting on, onCreate shows a dialog and opens the URI only on OK.
        setting("streamplayer_internet_warning_HTC", 1);
        Host.addClip(Uri.parse("rtsp://127.0.0.1/clip.3gp"), 20000);
        open(Uri.parse("rtsp://127.0.0.1/clip.3gp"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.streamplayer_internet_warning_dialog_message),
                shadowOf(dialog).getMessage().toString());
        Host.run(500);
        // Status 0 after 500 ms: nothing was opened while the dialog waited.
        assertEquals(0, view.getStatus());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> view.getStatus() == 8, 5000));

        // The setting stays written, so the next screen shows the dialog again, and Cancel
        // finishes it.
        screen.pause().stop().destroy();
        open(Uri.parse("rtsp://127.0.0.1/clip.3gp"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.runUntil(activity::isFinishing, 500));
    }
}
