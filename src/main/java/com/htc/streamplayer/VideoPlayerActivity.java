package com.htc.streamplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

/**
 * The player screen. It joins the VideoPlayerView of its layout with a PlayerController and
 * opens the stream URI that the VIEW intent carries as its data.
 */
public class VideoPlayerActivity extends Activity {

	private VideoPlayerView mVideoView = null;
	private PlayerController mController = null;
	private Uri mUri = null;
	private boolean mShowStatusBar = false;
	/**
	 * System time at which playback of the current clip began; -1 before that.
	 */
	private long mLiveStartPosition = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videoplayerview);

		mVideoView = (VideoPlayerView) findViewById(R.id.video);
		mController = new PlayerController(this);
		mVideoView.setParentVideoPlayerActivity(this);
		mController.setVideoPlayerActivity(this);
		mVideoView.addObserver(mController);
		mVideoView.setMediaController(mController);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mLiveStartPosition = System.currentTimeMillis();
			}
		});
		// Called at the end of a clip, on the Back key and from the error dialog.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (ProxySettings.getAutoClose(getContentResolver())) {
					finish();
				} else {
					showReplayButton();
				}
			}
		});

		mUri = getIntent().getData();
		if (ProxySettings.getInternetWarning(getContentResolver())) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.streamplayer_internet_warning_dialog_title)
					.setMessage(R.string.streamplayer_internet_warning_dialog_message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									mVideoView.openVideoURI(mUri);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).setCancelable(false).show();
		} else {
			mVideoView.openVideoURI(mUri);
		}
	}

	@Override
	protected void onDestroy() {
		mVideoView.setDestroyed(true);
		mVideoView.stop();
		// stop() leaves a player thread that has opened nothing yet; this ends it too.
		mVideoView.killPlayerThread();
		super.onDestroy();
	}

	/**
	 * Plays the clip again from its start. After completion the player thread is gone, so the URI
	 * is opened again.
	 */
	public void doReplay() {
		mVideoView.openVideoURI(mUri);
	}

	public void replayFromBeginning() {
		doReplay();
	}

	public boolean isNetworkReady() {
		return NetworkCheck.isNetworkOK(this);
	}

	public void updateAudioIconView(int visibility) {
		findViewById(R.id.audio_icon).setVisibility(visibility);
	}

	/**
	 * Shows the controller, whose panel shows the replay button once playback has stopped.
	 */
	public void showReplayButton() {
		mController.show();
	}

	public boolean isShowStatusBar() {
		return mShowStatusBar;
	}

	public void setShowStatusBar(boolean show) {
		mShowStatusBar = show;
	}

	public long getLiveStartPosition() {
		return mLiveStartPosition;
	}
}
