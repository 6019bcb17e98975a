package com.htc.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Test
    public void playsAnRtspStream() {
        Uri uri = Uri.parse("rtsp://127.0.0.1/clip.3gp");
        Host.addClip(uri, 20000);
        ActivityController<VideoPlayerActivity> screen = Host.start(uri);
        try {
            VideoPlayerView view = Host.view(screen.get());
            PlayerController controller = Host.controller(screen.get());
            assertTrue(Host.runUntil(() -> view.getStatus() == 8, 5000));
            Host.run(1000);
            assertEquals(screen.get().getString(R.string.streamplayer_text_playing),
                    controller.getBufferInfoText());
        } finally {
            screen.destroy();
        }
    }
}
