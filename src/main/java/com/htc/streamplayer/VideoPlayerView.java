/*
 * Plays a video stream from a Uri on a SurfaceView through an Android MediaPlayer, driven by a
 * background PlayerThread that works as a small state machine. Callers post requests with
 * doAction, which stores one action code in the shared mAction field and signals conditions of a
 * single ReentrantLock. The thread loop reads mAction, runs openVideo, playVideo, pauseVideo,
 * mSeekTo or stopVideo, and then drops back to ACTION_WAIT, where it polls the playback position
 * between 200 ms waits. MediaPlayer callbacks hand work back to the thread, such as
 * ACTION_PREPARED and ACTION_ON_COMPLETION_STOP, while view and observer work is posted to
 * mHandler. Opening needs a surface first: the open request is queued either by openVideoURI or by
 * surfaceCreated, whichever finds the holder set.
 */
package com.htc.streamplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerView extends SurfaceView implements VideoPlayerControl {

	private final static String TAG = "VideoPlayerView";
	/**
	 * Gates getLineInfo and getOneLineInfo; while false both return an empty string without
	 * building a stack trace.
	 */
	private static boolean isDebug = false;
	/**
	 * Set through setParentVideoPlayerActivity and null-checked at every use. It supplies the
	 * network check in start(), the display rotation in setMediaController, the replay button and
	 * the audio icon.
	 */
	private VideoPlayerActivity mVideoPlayerActivity = null;

	/**
	 * Source of playback. setUri also recomputes mProtocal from it, and openVideo reports
	 * STATUS_ERROR_URI_NULL when it is null.
	 */
	private Uri mUri = null;
	/**
	 * Set in surfaceCreated and cleared by surfaceDestroyed and cleanupSurface. openVideoURI
	 * queues ACTION_OPEN only while this is non-null; otherwise surfaceCreated queues it later.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Created by openVideo on the player thread, then released and set to null by stopVideo and
	 * surfaceDestroyed, so every use checks it for null first.
	 */
	private MediaPlayer mMediaPlayer = null;
	private PlayerController mMediaController = null;
	/**
	 * Client listeners; the internal mCompletionListener, mPreparedListener and mErrorListener
	 * forward to them after doing their own work.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnErrorListener mOnErrorListener = null;
	private SurfaceHolderCallback mSHCallback = null;
	/**
	 * Video size from the prepared and size-changed callbacks; onMeasure applies the screen mode
	 * only while both are above zero.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Stays -1 until onPrepared reads it. A value of zero or below makes onPreparedAction treat
	 * the stream as PROTOCAL_LIVE.
	 */
	private int mDuration = -1; // initial duration
	/**
	 * Seek step for seekUp and seekDown, set to 2 percent of the duration once prepared, for
	 * example 6000 ms for a 300000 ms clip.
	 */
	private int mSeekOffset = -1; // initial seek offset
	/**
	 * Last position read by the player thread's poll, or the target set by mSeekTo; -1 means not
	 * yet known.
	 */
	private int mCurrentPosition = -1; // initial position
	/**
	 * Position that pauseVideo seeks to after pausing; set by pause(int), used once and then reset
	 * to -1.
	 */
	private int mPauseSeekPos = -1;
	/**
	 * Latest target for ACTION_SEEK. The thread reads it only when it handles the action, so
	 * several quick seekTo calls reduce to the last one.
	 */
	private int mSeekToPosition = 0; // initial seek position
	private int mCurrentBufferPercentage = 0;
	/**
	 * Position kept for a seek that arrived before preparation; onPreparedAction applies it, and
	 * stopVideo or a finished seek clears it.
	 */
	private int mSeekWhenPrepared = 0;
	/**
	 * Only printed in the log line written when the player thread ends.
	 */
	private long mCount = 0;// PlayerThread times counter
	/**
	 * createPlayerThread starts a new PlayerThread only while this is null, and run() sets it back
	 * to null as its last step.
	 */
	private Thread mPlayerThread = null;
	/**
	 * Length of one loop pass in ms, matching the 200 ms awaitNanos waits; pass counts times this
	 * value estimate the time between position polls.
	 */
	private static final long THREAD_WAIT_TIME = 200;// ms, thread wait time
	private String mDurationString = DEFAULT_TIME_STRING;
	private boolean mIsPrepared = false;
	private boolean mIsBuffering = false;
	/**
	 * Busy flag that is true while the player thread handles an action or while an open is waiting
	 * for onPrepared. While it is set, the loop only waits, and isBusy reports it.
	 */
	private boolean mLock = false;
	/**
	 * Set by onError and cleared by openVideoURI; while true, the player thread stops polling the
	 * position.
	 */
	private boolean mErrorExists = false;
	private boolean mIsSeeking = false;
	/**
	 * When true, the handler drops status, screen and packet-loss notifications to observers.
	 */
	private boolean mDestroyed = false;

	/**
	 * True for the length of a stopVideo call; the ACTION_WAIT branch of the thread only waits
	 * while it is set.
	 */
	private boolean mIsStopping = false;
	/**
	 * When true, the ending PlayerThread posts HANDLE_WAIT_STOP_TO_OPEN, so the handler calls
	 * openVideoURI again 300 ms after the old thread has stopped.
	 */
	private boolean mIsWaitStopToOpenVideo = false;

	/**
	 * True while observers show the packet-loss indication; further loss events then only push
	 * back the 3 s timer that turns it off.
	 */
	private boolean mPacketLossNotify = false;

	// action for PlayerThread
	private static final int ACTION_WAIT = 0x00;
	/**
	 * Values written to mAction by doAction and read by PlayerThread.run. ACTION_END ends the
	 * loop, and ACTION_REPLAY is stored as ACTION_OPEN.
	 */
	private static final int ACTION_OPEN = 0x01;
	private static final int ACTION_PLAY = 0x02;
	private static final int ACTION_PAUSE = 0x03;
	private static final int ACTION_STOP = 0x04;
	private static final int ACTION_END = 0x05;
	private static final int ACTION_REPLAY = 0x06;
	private static final int ACTION_FORCE_STOP = 0x07;
	private static final int ACTION_GET_DURATION = 0x08;
	private static final int ACTION_SEEK = 0x09;
	private static final int ACTION_PREPARED = 0x0a;
	private static final int ACTION_ON_COMPLETION_STOP = 0x0b;

	// handler actions
	private static final int HANDLE_SHOW_CONTROLLER = 0x00;
	/**
	 * Message codes for mHandler; those prefixed HANDLE_ and NOTIFICATION_ share one what space
	 * and all run on the handler's looper.
	 */
	private static final int HANDLE_ATTACH_CONTROLLER = 0x01;
	private static final int HANDLE_REQUEST_LAYOUT = 0x02;
	private static final int HANDLE_UPDATE_CONTROLLER = 0x03;
	private static final int HANDLE_PREPARING_ERROR = 0x05;
	private static final int HANDLE_PREPARED = 0x06;
	private static final int HANDLE_WAIT_STOP_TO_OPEN = 0x07;
	private static final int NOTIFICATION_STATUS_CHANGED = 0x08;
	private static final int NOTIFICATION_SCREEN_CHANGED = 0x09;
	private static final int NOTIFICATION_PACKET_LOSSED = 0x0a;
	private static final int NOTIFICATION_PREPARING_TIMEOUT = 0x0b;
	private static final int NOTIFICATION_PACKET_LOSS_OFF = 0x0c;

	/**
	 * The single pending request shared by callers and the player thread. A new doAction
	 * overwrites any request not yet handled, and the thread writes ACTION_WAIT back when it is
	 * done.
	 */
	private int mAction = ACTION_WAIT;
	private int mVideoMode = SCREEN_FIT;
	/**
	 * mPrevStatus keeps the status from before a transient SEEKING or GETTING_DURATION state, so
	 * that getStatus and isPlaying can report it while the transient state lasts.
	 */
	private int mPlayerStatus = STATUS_STOPPED;
	private int mPrevStatus = STATUS_STOPPED;
	/**
	 * Set from onInfo extras; HANDLE_PREPARED skips the screen-mode switch when it is
	 * CLIP_TYPE_AUDIO_ONLY.
	 */
	private int mClipType = CLIP_TYPE_UNKNOWN;
	/**
	 * Derived from the Uri scheme by verifyProtocal and forced to PROTOCAL_LIVE when the prepared
	 * duration is zero or less; live streams skip seeks and stop instead of pausing.
	 */
	private int mProtocal = PROTOCAL_UNKNOWN;

	// save obervers
	private ArrayList<VideoPlayerObserver> mObserverList = new ArrayList<VideoPlayerObserver>();

	// time string
	private static final String DEFAULT_TIME_STRING = "00:00";
	/**
	 * Shared buffer behind mFormatter; stringForTime empties it before each format so results do
	 * not pile up.
	 */
	private StringBuilder mFormatBuilder = new StringBuilder();
	private Formatter mFormatter = new Formatter(mFormatBuilder,
			Locale.getDefault());

	// ruin prevention (lock, unlock)
	private Lock mPlayerThreadLock = new ReentrantLock();

	// packet lost check file path
	private String PACKET_LOSS_OBSERVER_FILE_PATH = "/data/StreamingPacketLost.txt";
	/**
	 * Watches the packet-loss file while playing. start() creates it, and pause, stop, pauseVideo,
	 * stopVideo and finalize stop it and set it to null.
	 */
	private FileObserver mFileObserver = null;

	/**
	 * Used only to hold the player thread while paused; doAction signals it on every call and
	 * killPlayerThread signals it too, so a paused thread wakes for any request.
	 */
	private final Condition mPlayerThreadCondition = mPlayerThreadLock
			.newCondition();

	/**
	 * Wakes the thread from its 200 ms timed waits as soon as a new action is stored.
	 */
	private final Condition mActionCond = mPlayerThreadLock.newCondition();
	/**
	 * doAction(ACTION_STOP) waits up to 200 ms on this until the player thread signals that it has
	 * picked up the stop.
	 */
	private final Condition mOnStopCond = mPlayerThreadLock.newCondition();

	/**
	 * Delay of the NOTIFICATION_PREPARING_TIMEOUT message posted by openVideo. onPrepared removes
	 * it; if it fires first, the client error listener is called.
	 */
	private static final long TIMEOUT_FOR_PREPARING = 90 * 1000L;

	private static final int ANDROID_INVOKE_SET_POSITION = 1800;

	/**
	 * Values of the what argument matched in onInfo.
	 */
	private static final int MEDIA_INFO_UNKNOWN = 1;
	private static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	private static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

	private static final int MEDIA_INFO_NOT_SEEKABLE = 801;

	private static final int MEDIA_INFO_METADATA_UPDATE = 802;
	/**
	 * Compared with the extra of a MEDIA_INFO_UNKNOWN info event to start the packet-loss
	 * indication.
	 */
	private static final int MEDIA_INFO_EXT_PACKET_LOSS = 1001;

	/**
	 * Extra values of a MEDIA_INFO_UNKNOWN info event that set mClipType.
	 */
	private static final int PVMFInfoHTCEventVideoOnly = 901;
	private static final int PVMFInfoHTCEventAudioOnly = 902;
	private static final int PVMFInfoHTCEventVideoAudio = 903;

	/**
	 * Builds a multi-line trace that starts at the caller, frame 1, and goes to the bottom of the
	 * stack; any exception leaves the text built so far.
	 */
	public static String getLineInfo() {
		if (!isDebug) {
			return "";
		}
		String info = "";
		try {
			StackTraceElement[] ste = new Throwable().getStackTrace();
			if (ste.length >= 2) {
				info = "[" + ste[1].getMethodName() + "] \n";
				for (int i = 1; i < ste.length; i++) {
					info += "  (" + i + ") " + ste[i].getFileName()
							+ ", Func:" + ste[i].getMethodName() + ", Line:"
							+ ste[i].getLineNumber() + " \n";
				}
			}
		} catch (Exception ex) {
		}
		return info;
	}// getLineInfo

	/**
	 * Like getLineInfo but stops after frames 1 and 2, that is the calling method and its own
	 * caller.
	 */
	public static String getOneLineInfo() {
		if (!isDebug) {
			return "";
		}
		String info = "";
		try {
			StackTraceElement[] ste = new Throwable().getStackTrace();
			if (ste.length >= 2) {
				info = "[" + ste[1].getMethodName() + "] \n";
				for (int i = 1; i < ste.length; i++) {
					if (i >= 3) {
						break;
					}
					info += "  (" + i + ") " + ste[i].getFileName()
							+ ", Func:" + ste[i].getMethodName() + ", Line:"
							+ ste[i].getLineNumber() + " \n";
				}
			}
		} catch (Exception ex) {
		}
		return info;
	}// getOneLineInfo

	public VideoPlayerView(Context context) {
		super(context);
		initVideoView();
	}

	/**
	 * Delegates with a defStyle of 0; the three-argument constructor also runs initVideoView.
	 */
	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView();
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	/**
	 * With the video size known, the view takes the spec size from getDefaultSize and fits it to
	 * the video aspect. Example for 640x360 video in a 1080x1920 space: 640*1920 > 1080*360, so
	 * FIT keeps width 1080 and sets height 360*1080/640 = 607; FULL keeps height 1920 and sets
	 * width 640*1920/360 = 3413, overfilling the space; ORIGINAL gives 640x360.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LOG.I(TAG,getOneLineInfo());
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

		if (mVideoWidth > 0 && mVideoHeight > 0) {
			switch (mVideoMode) {
			case SCREEN_FIT:
				// compare aspect ratios without integer division
				if (mVideoWidth * height > width * mVideoHeight)
					height = mVideoHeight * width / mVideoWidth;
				else
					width = mVideoWidth * height / mVideoHeight;
				break;

			case SCREEN_FULL:
				if (mVideoWidth * height > width * mVideoHeight)
					width = mVideoWidth * height / mVideoHeight;
				else
					height = mVideoHeight * width / mVideoWidth;
				break;

			case SCREEN_ORIGINAL:
				width = mVideoWidth;
				height = mVideoHeight;
				break;
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Registers the surface callback that drives opening and releasing, uses push buffers so
	 * MediaPlayer can draw, and takes focus so onKeyDown receives keys.
	 */
	private void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		if (mSHCallback == null) {
			mSHCallback = new SurfaceHolderCallback();
		}
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public String getLocation() {
		if (mUri == null) {
			return "";
		}
		return mUri.toString();
	}// getLocation

	/**
	 * Until preparation completes, this reports "00:00" rather than a formatted length.
	 */
	public String getDurationTime() {
		if (!mIsPrepared) {
			return DEFAULT_TIME_STRING;
		}
		return mDurationString;
	}// getDurationTime

	private void setDurationString(final String durationString) {
		mDurationString = durationString;
	}// setDurationString

	/**
	 * Duplicates are ignored; list order is the order in which observers are notified.
	 */
	@Override
	public void addObserver(VideoPlayerObserver o) {
		if (mObserverList != null) {
			if (!mObserverList.contains(o)) {
				mObserverList.add(o);
			}
		}
	}// addObserver

	public void removeObserver(VideoPlayerObserver o) {
		if (mObserverList != null) {
			if (mObserverList.contains(o)) {
				mObserverList.remove(o);
			}
		}
	}// removeObserver

	@Override
	public boolean isBusy() {
		return mLock;
	}

	@Override
	public boolean isBuffering() {
		return mIsBuffering;
	}

	@Override
	public boolean isPrepared() {
		return mIsPrepared;
	}

	@Override
	public boolean errorExists() {
		return mErrorExists;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds; for example 3725000 gives "1 hour 02
	 * min 05 sec" and 65000 gives "1 min 05 sec". An unknown duration of -1 truncates to 0 seconds
	 * and gives "0 min 00 sec".
	 */
	public String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d hour %02d min %02d sec", hours,
					minutes, seconds).toString();
		} else {
			return mFormatter.format("%d min %02d sec", minutes, seconds)
					.toString();
		}
	}// stringForTime

	@Override
	public int getStatus() {
		// while seeking or reading the duration, report the previous status
		if ((mPlayerStatus == STATUS_SEEKING) || (mPlayerStatus == STATUS_GETTING_DURATION)) {
			return mPrevStatus;
		}
		return mPlayerStatus;
	}// getStatus

	/**
	 * Replay
	 */
	public void replay() {
		// From STOPPED, this reopens on the calling thread rather than through the player thread;
		// from PAUSED, it seeks to 0 and resumes; while playing, it only seeks to 0. Any other
		// status does nothing.
		LOG.I(TAG, getLineInfo());
		if (mPlayerStatus == STATUS_STOPPED) {
			openVideo();
		} else if (mPlayerStatus == STATUS_PAUSED) {
			seekTo(0);
			start();
			updateVideoPlayerStatus(STATUS_PLAYING);
		} else {
			if (isPlaying()) {
				seekTo(0);
				updateVideoPlayerStatus(STATUS_PLAYING);
			}
		}
	}// replay

	/**
	 * Hides any old controller. The new one is attached only if a MediaPlayer exists, and is shown
	 * after a delay only when the display is at ROTATION_0 and the clip is already prepared.
	 */
	public void setMediaController(PlayerController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = null;
		if (controller != null) {
			mMediaController = controller;
			attachMediaController();
			if (mVideoPlayerActivity != null) {
				Display display = mVideoPlayerActivity.getWindowManager()
						.getDefaultDisplay();
				int rotation = display.getOrientation();
				if (rotation == Surface.ROTATION_0 && mIsPrepared) {
					showController();
				}
			}
		}

	}// setMediaController

	/**
	 * Sleeps 600 ms on a throwaway thread and then posts HANDLE_SHOW_CONTROLLER, so show() itself
	 * runs on the handler's looper.
	 */
	private void showController() {
		Thread runner = new Thread() {
			public void run() {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
				}
				mHandler.sendEmptyMessage(HANDLE_SHOW_CONTROLLER);
			}
		};
		runner.start();
	}

	/**
	 * Needs both a player and a controller. The anchor is the parent when that is a View, and the
	 * controller is enabled only once preparation is done.
	 */
	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setVideoPlayer(this);
			View anchorView = this.getParent() instanceof View ? (View) this
					.getParent() : this;
			mMediaController.setAnchorView(anchorView);
			mMediaController.setEnabled(mIsPrepared);
		}
	}// attachMediaController

	/**
	 * Runs on the player thread for ACTION_PREPARED. It sets the seek step, marks the stream live
	 * when the duration is zero or less, applies a pending seek, sets mIsPrepared before start()
	 * so that playVideo accepts it, and posts HANDLE_PREPARED for the view work.
	 */
	private void onPreparedAction() {
		LOG.I(TAG, getOneLineInfo());
		if (mMediaPlayer == null) {
			return;
		}
		// The int cast truncates; a 1234 ms duration gives a step of 24 ms, and a duration of -1
		// gives 0, which turns seekUp and seekDown off.
		mSeekOffset = (int) (mDuration * 0.02);

		if (mDuration <= 0) {
			mProtocal = PROTOCAL_LIVE;
		}

		// reset seek position
		if ((mSeekWhenPrepared > 0)
				&& (this.getProtocal() != PROTOCAL_LIVE)) {
			mIsSeeking = true;
			mMediaPlayer.seekTo(mSeekWhenPrepared);
		}
		// prepared ok
		mIsPrepared = true;
		// start video
		start();
		
		mHandler.sendEmptyMessage(HANDLE_PREPARED);
	}// onPreparedAction

	/**
	 * Reads only the first line, expected as "<kind> <count> <count>" and optionally one more such
	 * triple (6 tokens in all). Kind "a" fills the audio value and any other kind fills the video
	 * value; a side that is absent stays -1. Example: "a 90 10 v 45 5" posts audio 0.9 and video
	 * 0.9. Fewer than 3 tokens returns false. Number parse errors are not caught here.
	 */
	private boolean updatePacketLostData(String packetLostPath) {
		boolean ret = true;
		try (BufferedReader bis = new BufferedReader(
					new FileReader(packetLostPath), 32)) {
			String lostTime = bis.readLine();
			if (lostTime != null) {
				lostTime = lostTime.trim();
				String[] packetLostString = lostTime.split(" ");
				if (packetLostString.length < 3) {
					LOG.D(TAG, "Packet Lost data format error.");
					return false;
				}
				double audioLostPercent = -1;
				double videoLostPercent = -1;
				if (packetLostString[0].equalsIgnoreCase("a")) {
					audioLostPercent = checkPacketLossPercent(Double
							.parseDouble(packetLostString[1]), Double
							.parseDouble(packetLostString[2]));
				} else {
					videoLostPercent = checkPacketLossPercent(Double
							.parseDouble(packetLostString[1]), Double
							.parseDouble(packetLostString[2]));
				}
				if (packetLostString.length == 6) {
					if (packetLostString[3].equalsIgnoreCase("a")) {
						audioLostPercent = checkPacketLossPercent(Double
								.parseDouble(packetLostString[4]), Double
								.parseDouble(packetLostString[5]));
					} else {
						videoLostPercent = checkPacketLossPercent(Double
								.parseDouble(packetLostString[4]), Double
								.parseDouble(packetLostString[5]));
					}
				}
				// Observers are called from the handler's looper, not from the FileObserver thread
				// that runs this.
				Message msg = Message.obtain();
				msg.what = NOTIFICATION_PACKET_LOSSED;
				Bundle msgBundle = new Bundle();
				msgBundle.putDouble("audio", audioLostPercent);
				msgBundle.putDouble("video", videoLostPercent);
				msg.setData(msgBundle);
				mHandler.sendMessage(msg);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}// updatePacketLostData

	/**
	 * Returns success / (success + failed), for example 90 and 10 give 0.9; a zero sum returns 0
	 * instead of dividing by zero.
	 */
	private double checkPacketLossPercent(double success, double failed) {
		double percent = 0;
		if ((success + failed) == 0) {
			percent = 0;
		} else {
			percent = success / (success + failed);
		}
		return percent;
	}


	/**
	 * Register a callback to be invoked when the media file is loaded and ready
	 * to go.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback or
	 * setup. If no listener is specified, or if the listener returned false,
	 * VideoView will inform the user of any errors.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Touches reach the controller only while it is showing; otherwise this returns false and the
	 * view handles none of them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean r = false;
		if (mMediaController != null) {
			if (mMediaController.isShowing()) {
				r = mMediaController.dispatchTouchEvent(ev);
			}
		}
		return r;

	}

	/**
	 * A trackball move beyond 0.2 on either axis shows the hidden controller, but only once
	 * prepared and with d-pad control enabled.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (mIsPrepared && (mMediaPlayer != null && mMediaController != null)) {
			if (mMediaController.isEnableDPad()) {
				if (!mMediaController.isShowing()) {
					if ((ev.getX() > 0.2) || (ev.getX() < -0.2)
							|| (ev.getY() > 0.2) || (ev.getY() < -0.2)) {
						toggleMediaControlsVisiblity();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Volume keys, and every key while no controller is set, go to the default handling. BACK
	 * stops playback and reports completion at once; the headset hook toggles playback, stopping
	 * rather than pausing a live stream; d-pad center toggles playback when prepared, or asks the
	 * activity to replay when not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LOG.I(TAG, getOneLineInfo());

		if (mMediaController != null && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mMediaController.hide();
				doAction(ACTION_STOP);
				// The internal completion listener queues ACTION_ON_COMPLETION_STOP, which
				// doAction rejects while the stop is pending, but it still updates the controller
				// and calls the client listener.
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion(mMediaPlayer);
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				mMediaController.hide();
			} else if (mIsPrepared
					&& (keyCode != KeyEvent.KEYCODE_BACK)
					&& (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
					&& (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
					&& (keyCode != KeyEvent.KEYCODE_MENU)
					&& (keyCode != KeyEvent.KEYCODE_CALL)
					&& (keyCode != KeyEvent.KEYCODE_ENDCALL)
					&& mMediaPlayer != null && mMediaController != null) {
				if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
					if (isPlaying()) {
						if (getProtocal() == PROTOCAL_LIVE) {
							doAction(ACTION_STOP);
						} else {
							doAction(ACTION_PAUSE);
						}
						mMediaController.show();
					} else {
						start();
						mMediaController.hide();
					}
					return true;
				}
				if (mMediaController.isEnableDPad()
						&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& !mMediaController.isShowing()
						&& !mIsBuffering) {
					if (isPlaying()) {
						if (getProtocal() == PROTOCAL_LIVE) {
							stop();
						} else {
							pause();
						}
					} else {
						start();
					}
					return true;
				}
			} else if (mMediaController.isEnableDPad()
					&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& !mIsPrepared) {
				if (mVideoPlayerActivity != null) {
					mVideoPlayerActivity.doReplay();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * After any key, once prepared, observers get the current status again through the handler.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mIsPrepared) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NOTIFICATION_STATUS_CHANGED);
			}
		}
		return super.onKeyUp(keyCode, event);

	}

	/**
	 * Only shows the controller when it is hidden and the clip is prepared; it never hides it.
	 */
	public void toggleMediaControlsVisiblity() {
		if (mMediaController != null) {
			if (!mMediaController.isShowing()) {
				if (mIsPrepared) {
					mMediaController.show();
				}
			}
		}

	}

	/**************************************************************************************
	 * 
	 * status management
	 * 
	 * ACTION_WAIT = 0X00; ACTION_OPEN = 0X01; ACTION_PLAY = 0X02; ACTION_PAUSE
	 * = 0X03; ACTION_STOP = 0X04; ACTION_END = 0X05; ACTION_REPLAY = 0X06;
	 * 
	 **************************************************************************************/

	private void createPlayerThread() {
		// When a thread already exists, stop() asks it to end, and mIsWaitStopToOpenVideo makes
		// the ending thread reopen the Uri when the stop comes from another thread. If the old
		// thread has not cleared mPlayerThread yet, no new thread starts here, and the reopen
		// comes through HANDLE_WAIT_STOP_TO_OPEN.
		LOG.I(TAG, getOneLineInfo());
		if (mPlayerThread != null) {
			mLock = true;
			// Another thread's stop ends this thread, which then reopens the URI.
			mIsWaitStopToOpenVideo = mPlayerStatus != STATUS_STOPPED && mPlayerThread != Thread.currentThread();
			stop();
			mLock = false;
			mAction = ACTION_WAIT;
		}

		if (mPlayerThread == null) {
			mPlayerThread = new PlayerThread();
			mPlayerThread.start();
		}
		LOG.D(TAG, "new mediaplayer Thread(), id=" + mPlayerThread.getId());
		doAction(ACTION_WAIT);
		requestLayout();
	}

	/**
	 * Storing ACTION_END and signalling both conditions wakes the thread from either a timed or a
	 * paused wait, so its loop ends on the next check. The status becomes STOPPED at once.
	 */
	public void killPlayerThread() {
		LOG.I(TAG, getOneLineInfo());
		if (mPlayerThread != null) {
			mAction = ACTION_END;

			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			mPlayerThreadLock.lock();
			try {
				mPlayerThreadCondition.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}

			updateVideoPlayerStatus(STATUS_STOPPED);
			mHandler.sendEmptyMessage(NOTIFICATION_STATUS_CHANGED);
		}
	}

	/**
	 * Clears the error flag and sets the Uri, so that mProtocal is recomputed before the thread is
	 * created. Opening waits for a surface: without one, surfaceCreated queues ACTION_OPEN later.
	 */
	public void openVideoURI(Uri uri) {
		LOG.I(TAG, getOneLineInfo());
		mErrorExists = false;
		setUri(uri);
		mIsWaitStopToOpenVideo = false;
		createPlayerThread();
		if (mSHCallback == null) {
			mSHCallback = new SurfaceHolderCallback();
		}
		mUri = uri;
		mLock = false;
		mIsPrepared = false;
		mCurrentPosition = -1;

		if (mSurfaceHolder != null) {
			doAction(ACTION_OPEN);
		}
	}

	/**
	 * do action
	 */
	public boolean doAction(int action) {
		LOG.I(TAG, "doAction=" + action);
		mPlayerThreadLock.lock();
		try {
			LOG.V(TAG, "Un Lock player thread when doAction() , myTid () ="
					+ Thread.currentThread().getId());
			// Signalled on every call, so a thread parked in the paused wait wakes up to read the
			// new request.
			mPlayerThreadCondition.signal();
		} finally {
			mPlayerThreadLock.unlock();
		}

		boolean rtn = false;
		if (mAction == ACTION_END) {// after kill thread, player will be null
			LOG.I(TAG, "mAction == ACTION_END, so reject other action");
			rtn = true;
		} else if (mAction == ACTION_ON_COMPLETION_STOP
				&& action != ACTION_END) {
			LOG
					.I(
							TAG,
							"mAction == ACTION_ON_COMPLETION_STOP && action != ACTION_END, so reject other action for waiting completion process.");
			rtn = true;
		} else if (mAction == ACTION_STOP && action != ACTION_END) {
			LOG
					.I(TAG,
							"mAction == ACTION_STOP && action != ACTION_END, so reject other action for waiting stop process.");
			rtn = true;
		} else if ((action == ACTION_SEEK) && mIsPrepared) {
			LOG.I(TAG, "doAction:Seek, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_SEEK;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if ((action == ACTION_GET_DURATION) && mIsPrepared) {
			LOG.I(TAG, "doAction:Get duration, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_GET_DURATION;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_END) {
			LOG.I(TAG, "doAction:end, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_END;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_FORCE_STOP) {
			LOG.I(TAG, "doAction:force stop, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_FORCE_STOP;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_ON_COMPLETION_STOP) {
			LOG.I(TAG, "doAction:on completion stop, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_ON_COMPLETION_STOP;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_OPEN) {
			LOG.I(TAG, "doAction:open, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_OPEN;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_PREPARED) {
			LOG.I(TAG, "doAction:prepared, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_PREPARED;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_REPLAY) {
			mAction = ACTION_OPEN;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_PLAY
				&& ((mPlayerStatus == STATUS_PAUSED) || (mPlayerStatus == STATUS_PREPARED))) {
			// paused or prepared
			LOG.I(TAG, "doAction:play, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_PLAY;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else if (action == ACTION_PAUSE
				&& ((mPlayerStatus == STATUS_PLAYING) || (mPlayerStatus == STATUS_PAUSED))) {
			// started or paused
			LOG.I(TAG, "doAction:pause, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_PAUSE;
			rtn = true;
		} else if (action == ACTION_STOP && mPlayerStatus != STATUS_STOPPED) {
			LOG.I(TAG, "doAction:stop, myTid(): "
					+ Thread.currentThread().getId());
			mAction = ACTION_STOP;
			mPlayerThreadLock.lock();
			try {
				mActionCond.signal();
			} finally {
				mPlayerThreadLock.unlock();
			}
			mPlayerThreadLock.lock();
			try {
				// 200000000 ns is 200 ms; the caller goes on after that time even if the thread
				// has not picked up the stop.
				mOnStopCond.awaitNanos(200000000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mPlayerThreadLock.unlock();
			}
			rtn = true;
		} else {
			mAction = ACTION_WAIT;
			rtn = false;
		}

		return rtn;
	}

	private void delay(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
		}
	}

	public boolean isLock() {
		return mLock;
	}

	@Override
	public void unLock() {
		mLock = false;
	}

	/**
	 * open video
	 */
	private void openVideo() {
		// Runs on the player thread for ACTION_OPEN, and on the caller's thread from replay. Any
		// old player is released, and all listeners are set before setDataSource and prepareAsync
		// so no callback is missed; prepareAsync returns at once and onPrepared continues the flow
		// later.
		LOG.I(TAG, getOneLineInfo());

		LOG.I(TAG, "openVideo() - start");
		if (mUri == null) {
			updateVideoPlayerStatus(STATUS_ERROR_URI_NULL);
			LOG.W(TAG, "openVideo() - error: uri is null!!");
		} else {
			updateVideoPlayerStatus(STATUS_PREPARING);
			try {
				// The timeout is armed before any setup step, so a prepare that never reports back
				// still reaches the error listener after 90 s.
				Message msg = mHandler
						.obtainMessage(NOTIFICATION_PREPARING_TIMEOUT);
				mHandler.sendMessageDelayed(msg,
						TIMEOUT_FOR_PREPARING);

				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				mMediaPlayer = new MediaPlayer();

				mMediaPlayer.setOnInfoListener(mInfoListener);
				mMediaPlayer.setOnPreparedListener(mPreparedListener);
				mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
				// Keeps position polling, seeks and playVideo waiting until onPreparedAction sets
				// it again.
				mIsPrepared = false;
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
				mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
				mMediaPlayer.setDataSource(mContext, mUri);
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				resetBufferPercentage();

				mMediaPlayer.prepareAsync();

				// Attaching touches views, so it goes through the handler instead of running on
				// the player thread.
				mHandler.sendEmptyMessage(HANDLE_ATTACH_CONTROLLER);
			} catch (IOException ex) {
				LOG.D(TAG, "openVideo() - error: " + ex.getMessage());
				ex.printStackTrace();
				updateVideoPlayerStatus(STATUS_ERROR_IO);
				return;
			} catch (IllegalArgumentException ex) {
				LOG.D(TAG, "openVideo() - error: " + ex.getMessage());
				ex.printStackTrace();
				updateVideoPlayerStatus(STATUS_ERROR_ILLEGALARGUMENT);
				return;
			} catch (Exception ex) {
				LOG.D(TAG, "openVideo() - error: " + ex.getMessage());
				ex.printStackTrace();
				updateVideoPlayerStatus(STATUS_ERROR_ILLEGALARGUMENT);
				return;
			}
			// Only reached when setup succeeded; the error paths return before it.
			mHandler.sendEmptyMessage(HANDLE_REQUEST_LAYOUT);
		}
	}// openVideo

	public boolean isMediaPlayerNull() {
		return mMediaPlayer == null;
	}

	private void playVideo() {
		// Marks PLAYING only when the player confirms it is playing, and records PLAYING in
		// mPrevStatus so later transient states restore it. Without a prepared player it restarts
		// the whole open sequence through openVideoURI.
		LOG.I(TAG, getOneLineInfo());
		if (mMediaPlayer != null && mIsPrepared) {
			try {
				mIsSeeking = false;
				mMediaPlayer.start();
				if (mMediaPlayer.isPlaying()) {
					updateVideoPlayerStatus(STATUS_PLAYING);
					mPrevStatus = STATUS_PLAYING;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LOG.W(TAG, "playVideo - mediaPlayer is null?"
					+ (mMediaPlayer == null));
			openVideoURI(mUri);
		}
		LOG.V(TAG, "playVideo - end");
		mHandler.sendEmptyMessage(HANDLE_UPDATE_CONTROLLER);
	}

	@Override
	public void start() {
		// Refuses to start without network and records that as an error status. The packet-loss
		// watcher is created only when doAction accepts PLAY, and any failure to create it leaves
		// the field null.
		LOG.I(TAG, getOneLineInfo());
		if (mVideoPlayerActivity != null
				&& !mVideoPlayerActivity.isNetworkReady()) {
			updateVideoPlayerStatus(STATUS_ERROR_NETWORK_DISCONNECT);
			return;
		}
		if (doAction(ACTION_PLAY)) {
			updateVideoPlayerStatus(STATUS_PLAYING);

			if (mFileObserver == null) {
				try {
					mFileObserver = new FileObserver(
							PACKET_LOSS_OBSERVER_FILE_PATH) {
						@Override
						public void onEvent(int event, String path) {
							// An event code equal to the whole ALL_EVENTS mask is ignored; a
							// MODIFY rereads the file, and any exception in handling is swallowed.
							if (event == FileObserver.ALL_EVENTS) {
								return;
							}
							try {
								if (event == FileObserver.MODIFY) {
									updatePacketLostData(PACKET_LOSS_OBSERVER_FILE_PATH);
								} else if (event == FileObserver.CREATE) {
									LOG.D(TAG, "File created [" + path + "]"
											+ event);
								} else if (event == FileObserver.DELETE) {
									LOG.D(TAG, "File deleted [" + path + "]"
											+ event);
								}
							} catch (Exception ex) {
							}
						}
					};
					mFileObserver.startWatching();
				} catch (Exception ex) {
					mFileObserver = null;
				}
			}
		}
	}// start

	/*
	 * pause video
	 */
	private void pauseVideo() {
		// Runs on the player thread for ACTION_PAUSE. A live stream with a controller set is
		// stopped instead, which also ends the thread. Otherwise the player pauses and, for
		// non-live streams, seeks to mPauseSeekPos when one was given; if it was not playing, only
		// the status and that seek apply.
		LOG.I(TAG, getOneLineInfo());
		if (mMediaPlayer != null && mIsPrepared) {
			try {
				if (mMediaPlayer.isPlaying()) {
					if ((mMediaController != null)
							&& (this.getProtocal() == PROTOCAL_LIVE)) {
						stopVideo(false);
					} else {
						mMediaPlayer.pause();
						updateVideoPlayerStatus(STATUS_PAUSED);
						if ((mPauseSeekPos >= 0)
								&& (this.getProtocal() != PROTOCAL_LIVE)) {
							try {
								mMediaPlayer.seekTo(mPauseSeekPos);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					updateVideoPlayerStatus(STATUS_PAUSED);
					if ((mPauseSeekPos >= 0)
							&& (this.getProtocal() != PROTOCAL_LIVE)) {
						try {
							mMediaPlayer.seekTo(mPauseSeekPos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mPauseSeekPos = -1;
		if (mFileObserver != null) {
			try {
				mFileObserver.stopWatching();
			} catch (Exception e) {
			} finally {
				mFileObserver = null;
			}
		}
		mHandler.sendEmptyMessage(HANDLE_UPDATE_CONTROLLER);
	}// pauseVideo

	@Override
	protected void finalize() throws Throwable {
		// Stops the packet-loss watcher and drops all pending handler messages before the view is
		// collected.
		if (mFileObserver != null) {
			try {
				mFileObserver.stopWatching();
			} catch (Exception e) {
			} finally {
				mFileObserver = null;
			}
		}
		mHandler.removeCallbacksAndMessages(null);
		super.finalize();
	}

	private synchronized boolean stopVideo(boolean calledByOnCompletion) {
		// Synchronized, so stops from different threads run one after another. With
		// calledByOnCompletion, the STOPPING status is skipped so that the thread can report
		// COMPLETED. release() runs in a finally block, so the player is released and mIsPrepared
		// cleared even when reset() throws. killPlayerThread then ends the loop, and the thread
		// reports the final status after it exits.
		LOG.I(TAG, getOneLineInfo());
		if (mMediaController != null) {
			mMediaController.keepShowing(false);
		}
		boolean rtn = false;
		if (!mIsStopping) {
			mIsStopping = true;
			rtn = true;
			if (mMediaPlayer != null) {
				if (!calledByOnCompletion) {
					updateVideoPlayerStatus(STATUS_STOPPING);
				}
				try {
					try {

						mMediaPlayer.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {

					mIsPrepared = false;
					try {
						mMediaPlayer.release();
					} catch (Exception ex) {
					}
				}
				mMediaPlayer = null;
				// Clears the per-clip state so the next open starts with no pending seek, unknown
				// position and an empty buffer.
				mSeekWhenPrepared = 0;
				mCurrentPosition = -1;
				mCurrentBufferPercentage = 0;
				mIsBuffering = false;
			}
			killPlayerThread();
			mIsStopping = false;
			if (mFileObserver != null) {
				try {
					mFileObserver.stopWatching();
				} catch (Exception e) {
				} finally {
					mFileObserver = null;
				}
			}
		} else {
			rtn = false;
		}
		return rtn;
	}// stopVideo

	@Override
	public void pause() {
		// Ignored while a seek is buffering; otherwise the watcher stops and the status becomes
		// PAUSED only when doAction accepts the pause.
		LOG.I(TAG, getOneLineInfo());
		if (mIsBuffering) {
			return;
		}
		if (doAction(ACTION_PAUSE)) {
			if (mFileObserver != null) {
				try {
					mFileObserver.stopWatching();
				} catch (Exception e) {
				} finally {
					mFileObserver = null;
				}
			}

			updateVideoPlayerStatus(STATUS_PAUSED);
		}
	}// pause

	@Override
	public void stop() {
		LOG.I(TAG, getOneLineInfo());
		// May block the caller for up to 200 ms while waiting for the thread to pick up the stop.
		doAction(ACTION_STOP);
		if (mFileObserver != null) {
			try {
				mFileObserver.stopWatching();
			} catch (Exception e) {
			} finally {
				mFileObserver = null;
			}
		}
	}// stop

	@Override
	public void pause(int seekPos) {
		// Stored before the buffering check, so a pause ignored while buffering still leaves this
		// position for the next pause to use.
		mPauseSeekPos = seekPos;
		if (mIsBuffering) {
			return;
		}

		if (doAction(ACTION_PAUSE)) {
			updateVideoPlayerStatus(STATUS_PAUSED);
		}
	}// pause

	private void updateVideoPlayerStatus(int status) {
		// With no controller set, the status is not recorded at all. SEEKING is never copied into
		// mPrevStatus, so a seek started during another seek still restores the status from before
		// both. Observers hear of changes only once prepared.
		if (mMediaController != null) {
			// keep the status from before the seek
			if (mPlayerStatus != STATUS_SEEKING) {
				mPrevStatus = mPlayerStatus;
			}
			mPlayerStatus = status;
			if (mIsPrepared) {
				mHandler.sendEmptyMessage(NOTIFICATION_STATUS_CHANGED);
			}
		}
	}// updateVideoPlayerStatus

	/**
	 * Runs from the handler and reads mPlayerStatus when the message is handled, so several quick
	 * changes may reach observers as one final value; observer exceptions are swallowed.
	 */
	private void notifyStatusToObserver() {
		if (mObserverList != null) {
			if (!isDestroyed()) {
				int len = mObserverList.size();
				for (int i = 0; i < len; i++) {
					VideoPlayerObserver observer = mObserverList.get(i);
					try {
						observer.onVideoPlayerStatusChanged(mPlayerStatus);
					} catch (Exception ex) {
					}
				}
			}
		}
	}// notifyStatusToObserver

	private void notifyScreenModeToObserver() {
		if (mObserverList != null) {
			if (!isDestroyed()) {
				int len = mObserverList.size();
				for (int i = 0; i < len; i++) {
					VideoPlayerObserver observer = mObserverList.get(i);
					observer.onVideoPlayerScreenChanged(mVideoMode);
				}
			}
		}
	}// notifyScreenModeToObserver

	private void notifyPacketLossedToObserver(double audioLossRate,
			double videoLossRate) {
		if (mObserverList != null) {
			if (!isDestroyed()) {
				int len = mObserverList.size();
				for (int i = 0; i < len; i++) {
					VideoPlayerObserver observer = mObserverList.get(i);
					try {
						observer.onNotifyPacketLossedToObserver(audioLossRate,
								videoLossRate);
					} catch (Exception ex) {
					}
				}
			}
		}
	}// notifyPacketLossedToObserver

	/**
	 * Turning on when already on only pushes back the off message by 3 s. Otherwise each observer
	 * is asked, and the first one that accepts sets the flag and schedules the off message, so
	 * later observers in the same loop take the push-back path. Turning off clears the flag when
	 * an observer accepts.
	 */
	private void notifyPacketLossed(boolean onoff) {
		if (mObserverList != null) {
			if (!isDestroyed()) {
				LOG.D(TAG, "notifyPacketLossed() onoff " + onoff);
				int len = mObserverList.size();
				for (int i = 0; i < len; i++) {
					VideoPlayerObserver observer = mObserverList.get(i);
					try {
						if (!onoff) {
							if (observer.onNotifyPacketLossed(false)) {
								mPacketLossNotify = false;
							}
						} else {
							if (mPacketLossNotify) {
								LOG.D(TAG, "mHandler.removeMessages");
								mHandler
										.removeMessages(NOTIFICATION_PACKET_LOSS_OFF);
								mHandler.sendEmptyMessageDelayed(
										NOTIFICATION_PACKET_LOSS_OFF, 3000);
								continue;
							} else {
								LOG.D(TAG,
										"observer.onNotifyPacketLossed() onoff "
												+ onoff);
								if (observer.onNotifyPacketLossed(true)) {
									mHandler
											.sendEmptyMessageDelayed(
													NOTIFICATION_PACKET_LOSS_OFF,
													3000);
									mPacketLossNotify = true;
								}
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}// notifyPacketLossed

	/**************************************************************************************
	 * 
	 * MediaPlayer Callback
	 * 
	 **************************************************************************************/
	MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		// Only what == MEDIA_INFO_UNKNOWN acts on its extra; the other codes are only logged.
		// Returning true marks every info event as handled.
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_UNKNOWN:
				LOG.I(TAG, "onInfo what=MEDIA_INFO_UNKNOWN:,= extra=" + extra);
				if (extra == 16) {
					// This extra reports fixed rates of 0.5 for both audio and video instead of
					// reading the packet-loss file.
					notifyPacketLossedToObserver(0.5, 0.5);
				} else if (extra == MEDIA_INFO_EXT_PACKET_LOSS) {
					notifyPacketLossed(true);
				} else if (extra == PVMFInfoHTCEventVideoOnly) {
					mClipType = CLIP_TYPE_VIDEO_ONLY;
				} else if (extra == PVMFInfoHTCEventAudioOnly) {
					mClipType = CLIP_TYPE_AUDIO_ONLY;
					if (mVideoPlayerActivity != null) {
						mVideoPlayerActivity
								.updateAudioIconView(View.VISIBLE);
					}
				} else if (extra == PVMFInfoHTCEventVideoAudio) {
					mClipType = CLIP_TYPE_VIDEOAUDIO;
				}
				break;
			case MEDIA_INFO_VIDEO_TRACK_LAGGING:
				LOG
						.I(TAG,
								"onInfo what=MEDIA_INFO_VIDEO_TRACK_LAGGING:,= extra="
										+ extra);
				break;
			case MEDIA_INFO_BAD_INTERLEAVING:
				LOG.I(TAG, "onInfo what=MEDIA_INFO_NOT_SEEKABLE:,= extra="
						+ extra);
				break;
			case MEDIA_INFO_NOT_SEEKABLE:
				LOG.I(TAG, "onInfo what=MEDIA_INFO_NOT_SEEKABLE:,= extra="
						+ extra);
				break;
			case MEDIA_INFO_METADATA_UPDATE:
				LOG.I(TAG, "onInfo what=MEDIA_INFO_METADATA_UPDATE:,= extra="
						+ extra);
				break;
			default:
				LOG.I(TAG, "onInfo what=" + what + ",= extra=" + extra);
				break;
			}

			return true;
		}

	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		// Cancels the preparing timeout and clears the busy flag so the thread loop runs again.
		// The PREPARED status is recorded, but observers are not told yet because mIsPrepared is
		// still false. Size and duration are read here, and the rest of the work goes to the
		// thread through ACTION_PREPARED.
		public void onPrepared(MediaPlayer mp) {
			LOG.I(TAG, getOneLineInfo());

			mHandler.removeMessages(NOTIFICATION_PREPARING_TIMEOUT);

			mLock = false;
			updateVideoPlayerStatus(STATUS_PREPARED);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}

			try {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				mDuration = mp.getDuration();
			} catch (Exception ex) {
			}
			setDurationString(stringForTime(mDuration));
			doAction(ACTION_PREPARED);
		}
	};

	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		// A layout is requested only when both sizes are nonzero, since onMeasure ignores a zero
		// size.
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;

			if (mVideoWidth != 0 && mVideoHeight != 0) {
				mHandler.sendEmptyMessage(HANDLE_REQUEST_LAYOUT);
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		// Besides MediaPlayer, onKeyDown, seekTo and the position poll call this directly. It
		// queues the completion stop, sets the controller to the end and hides it, then calls the
		// client listener.
		public void onCompletion(MediaPlayer mp) {
			LOG.I(TAG, getOneLineInfo());
			doAction(ACTION_ON_COMPLETION_STOP);
			if (mMediaController != null) {
				mMediaController.setCompleteProgress();
				mMediaController.updateStatus();
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		// The error flag stops position polling, and clearing mLock lets the thread loop leave a
		// pending open. The client listener comes first; the dialog is shown only when there is no
		// listener or it returns false, and only while the view is attached to a window. Its
		// button reports completion to the client.
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			LOG.I(TAG, getOneLineInfo());

			mErrorExists = true;
			LOG.D("VideoView", "Error: " + framework_err + "," + impl_err);

			if (mLock) {
				LOG.D(TAG, "when ERROR reported, set mLock = false");
				mLock = false;
			}

			if (mMediaController != null) {
				mMediaController.hide();
			}

			/* If no error handler handled it, pop up an error dialog so the
			 * user knows what happened. */
			if ((mOnErrorListener == null || !mOnErrorListener.onError(
					mMediaPlayer, framework_err, impl_err))
					&& getWindowToken() != null) {
				int messageId;

				messageId = android.R.string.VideoView_error_text_unknown;

				new AlertDialog.Builder(mContext).setTitle(
						android.R.string.VideoView_error_title).setMessage(
						messageId).setPositiveButton(
						android.R.string.VideoView_error_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mOnCompletionListener != null) {
									mOnCompletionListener
											.onCompletion(mMediaPlayer);
								}
							}
						}).setCancelable(false).show();
			}
			return true;// must return true, then onCompletion will not be
			// called.
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Percent reported by MediaPlayer; seekTo resets it to 0 and seek completion sets it
			// to 100.
			mCurrentBufferPercentage = percent;
		}
	};
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that built
	 * the view. All view updates, controller calls and observer notifications from the player
	 * thread pass through here.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_ATTACH_CONTROLLER:
				attachMediaController();
				break;
			case HANDLE_REQUEST_LAYOUT:
				requestLayout();
				invalidate();
				break;
			case HANDLE_PREPARING_ERROR:
				if (mOnErrorListener != null) {
					if (mMediaPlayer != null) {
						mOnErrorListener.onError(mMediaPlayer, -11, -1);
					}
				}
				break;
			case HANDLE_PREPARED:
				// Audio-only clips keep their current layout; every clip still shows the
				// controller and makes the view visible.
				if (getClipType() != CLIP_TYPE_AUDIO_ONLY) {
					switchScreen(mVideoMode);
					if (mMediaController != null) {
						mMediaController.setEnabled(true);
					}
				}
				if (mMediaController != null) {
					mMediaController.show();
				}
				setVisibility(View.VISIBLE);
				break;
			case NOTIFICATION_PREPARING_TIMEOUT:
				if (mOnErrorListener != null) {
					if (mMediaPlayer != null) {
						mOnErrorListener.onError(mMediaPlayer, -1, -11);
					}
				}
				break;
			case HANDLE_SHOW_CONTROLLER:
				if (mMediaController != null) {
					mMediaController.show();
				}
				break;
			case HANDLE_WAIT_STOP_TO_OPEN:
				openVideoURI(mUri);
				break;
			case NOTIFICATION_PACKET_LOSSED:
				if (!isDestroyed()) {
					notifyPacketLossedToObserver(msg.getData().getDouble(
							"audio"), msg.getData().getDouble("video"));
				}
				break;
			case NOTIFICATION_STATUS_CHANGED:
				if (!isDestroyed()) {
					notifyStatusToObserver();
				}
				break;
			case NOTIFICATION_SCREEN_CHANGED:
				if (!isDestroyed()) {
					notifyScreenModeToObserver();
				}
				break;
			case NOTIFICATION_PACKET_LOSS_OFF:
				LOG.D(TAG, "NOTIFICATION_PACKET_LOSS_OFF");
				if (!isDestroyed()) {
					notifyPacketLossed(false);
				}
				break;
			default:
				break;
			}
		}// handleMessage

	};

	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		// Sets the buffer to 100 so the poll can clear buffering, and restores the status from
		// before the seek only while the status is still SEEKING.
		public void onSeekComplete(MediaPlayer mp) {
			LOG.V(TAG, "Seek ok!!!!!");
			mIsSeeking = false;
			mIsBuffering = false;
			mCurrentBufferPercentage = 100;
			if (mPlayerStatus == STATUS_SEEKING) {
				mSeekWhenPrepared = 0;
				updateVideoPlayerStatus(mPrevStatus);
			}
		}
	};

	/**
	 * Opening depends on the surface: surfaceCreated queues ACTION_OPEN only when no holder was
	 * set before. surfaceDestroyed releases the player but leaves the thread and status as they
	 * are, so the thread's ACTION_WAIT branch then just waits.
	 */
	class SurfaceHolderCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			LOG.V(TAG, "[surfaceChanged] ");
			switchScreen(mVideoMode);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			boolean isNull = false;
			if (mSurfaceHolder == null) {
				isNull = true;
			}
			LOG.V(TAG, "[surfaceCreated] holder is null:" + isNull);
			mSurfaceHolder = holder;
			if (isNull) {
				LOG.V(TAG, "SurfaceHolder is null so open video!");
				doAction(ACTION_OPEN);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			LOG.I(TAG, getOneLineInfo());
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.release();
				} catch (Exception ex) {
				} finally {
					mMediaPlayer = null;
				}
			}
			if (mMediaController != null) {
				mMediaController.hide();
			}
		}
	};// SurfaceHolderCallback

	private class PlayerThread extends Thread {
		/**
		 * Pass counter since the last position poll; reset to 0 after each poll.
		 */
		int waitCountGetCurrentPosition = 0;
		int waitCountCheckNetworkStatus = 0;
		int prePosition = -1;
		// stopVideo ends the loop with ACTION_END, so the completion is remembered here
		boolean completed = false;

		public void run() {
			// Each pass handles at most one action; FORCE_STOP is checked before the busy test so
			// it runs even while mLock is set.
			while (mAction != ACTION_END) {
				if (mAction == ACTION_FORCE_STOP) {
					LOG.V(TAG, "run(): ACTION_FORCE_STOP");
					mLock = true;
					stopVideo(false);
					// stopVideo has already stored ACTION_END, and doAction rejects WAIT after
					// END, so the loop ends on its next check.
					doAction(ACTION_WAIT);
					mLock = false;
				}

				// Busy from an open waiting on onPrepared or from another thread: wait up to 200
				// ms and check again without acting.
				if (mLock) {
					mPlayerThreadLock.lock();
					try {
						mActionCond.awaitNanos(200000000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mPlayerThreadLock.unlock();
					}
					continue;
				}
				switch (mAction) {
				case ACTION_WAIT:
					// With no player, or with a stop in progress, there is nothing to poll, so the
					// thread just waits.
					if (mMediaPlayer == null || mIsStopping) {
						mPlayerThreadLock.lock();
						try {
							mActionCond.awaitNanos(200000000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							mPlayerThreadLock.unlock();
						}
					} else {
						// while paused, sleep until doAction() wakes the thread
						if (getStatus() == STATUS_PAUSED && mAction != ACTION_END) {
							mPlayerThreadLock.lock();
							try {
								LOG
										.V(
												TAG,
												"Lock player thread when STATUS_PAUSED , myTid () ="
														+ Thread.currentThread()
																.getId());
								// Untimed; only a doAction call or killPlayerThread wakes it.
								mPlayerThreadCondition.await();
								LOG
										.V(
												TAG,
												"Player thread awake , myTid () ="
														+ Thread
																.currentThread()
																.getId());
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								mPlayerThreadLock.unlock();
							}
						}
						waitCountGetCurrentPosition++;
						waitCountCheckNetworkStatus++;
						// Poll interval is 5000 ms, 1000 ms within the last 5 s of the clip, and
						// 50 ms while the controller shows. With 200 ms passes, that is a poll
						// every 25 passes, every 5 passes (duration 60000, position 57000 gives
						// 3000 <= 5000), or on every pass.
						int length = 5 * 1000;// ms
						if ((mDuration - mCurrentPosition) <= length) {
							length = 1 * 1000;// 1s
						}
						if (mMediaController != null
								&& (mMediaController.isShowing() == true)) {
							length = 50;// controller show
						}

						if (waitCountGetCurrentPosition * THREAD_WAIT_TIME >= length) {
							if (!mIsSeeking && mIsPrepared && !mErrorExists) {
								mLock = true;
								try {
									mCurrentPosition = mMediaPlayer
											.getCurrentPosition();
									// Force call onCompletion when mCurrentPosition reached endpoint
									if (mProtocal != PROTOCAL_LIVE
											&& mCurrentPosition == mDuration
											&& getStatus() != STATUS_COMPLETED
											&& isPlaying()) {
										LOG
												.V(
														TAG,
														"getCurrentPosition force call onCompletion(), mProtocal:"
																+ mProtocal
																+ " mDuration: "
																+ mDuration);
										mCompletionListener.onCompletion(mMediaPlayer);
										mLock = false;
										waitCountGetCurrentPosition = 0;
										continue;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mLock = false;
								if (prePosition == -1) {
									prePosition = mCurrentPosition;
								}
							}

							if (getBufferPercentage() == 100) {
								// Buffering after a seek ends only once the buffer reports 100 and
								// a position above zero has been read.
								if (mIsBuffering && mCurrentPosition > 0) {
									mIsBuffering = false;
									if (mMediaController != null
											&& mMediaController.isShowing()) {
										updateVideoPlayerStatus(STATUS_PLAYING);
									}
								}
								prePosition = mCurrentPosition;
							}
							waitCountGetCurrentPosition = 0;
						}// End if
						mPlayerThreadLock.lock();
						try {
							mActionCond.awaitNanos(200000000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							mPlayerThreadLock.unlock();
						}

					}// end else
					mLock = false;
					break;
				case ACTION_OPEN:
					// mLock stays true after the open, so the loop only waits until onPrepared or
					// onError clears it. The PLAY request normally fails while the status is
					// PREPARING, which just returns the thread to ACTION_WAIT; playback starts
					// from onPreparedAction.
					mLock = true;
					LOG.V(TAG, "run(): ACTION_OPEN");
					openVideo();
					doAction(ACTION_PLAY);
					break;
				case ACTION_PLAY:
					LOG.V(TAG, "run(): ACTION_PLAY");
					mLock = true;
					mHandler.removeMessages(NOTIFICATION_STATUS_CHANGED);
					playVideo();
					// Resets to WAIT only if no other request came in during playVideo; a newer
					// request or END is kept.
					if (mAction == ACTION_PLAY) {
						doAction(ACTION_WAIT);
					}
					mLock = false;
					break;
				case ACTION_PAUSE:
					LOG.V(TAG, "run(): ACTION_PAUSE");
					mLock = true;
					mHandler.removeMessages(NOTIFICATION_STATUS_CHANGED);
					pauseVideo();

					// pauseVideo() may have stopped and released the player
					if (mMediaPlayer != null) {
						mCurrentPosition = mMediaPlayer.getCurrentPosition();
					}

					if (mAction == ACTION_PAUSE) {
						doAction(ACTION_WAIT);
					}
					mLock = false;
					break;
				case ACTION_STOP:
					// Signals the waiting stop() caller before stopping, so it does not wait out
					// the full 200 ms; stopVideo then ends the loop.
					LOG.V(TAG, "run(): ACTION_STOP");
					mLock = true;
					mPlayerThreadLock.lock();
					try {
						mOnStopCond.signal();
					} finally {
						mPlayerThreadLock.unlock();
					}
					stopVideo(false);
					mLock = false;
					break;
				case ACTION_GET_DURATION:
					mLock = true;
					mGetDuration();
					if (mAction == ACTION_GET_DURATION) {
						doAction(ACTION_WAIT);
					}
					mLock = false;
					break;
				case ACTION_SEEK:
					LOG.V(TAG, "run(): ACTION_SEEK");
					mLock = true;
					// Uses the latest stored target, so seeks requested while the thread was busy
					// are reduced to the last one.
					mSeekTo(mSeekToPosition);
					if (mAction == ACTION_SEEK) {
						doAction(ACTION_WAIT);
					}
					mLock = false;
					break;
				case ACTION_PREPARED:
					mLock = true;
					LOG.V(TAG, "run(): ACTION_PREPARED");
					onPreparedAction();
					// start() refused without a network leaves the request, which would run again
					if (mAction == ACTION_PREPARED) {
						doAction(ACTION_WAIT);
					}
					mLock = false;
					break;
				case ACTION_ON_COMPLETION_STOP:
					LOG.V(TAG, "run(): ACTION_ON_COMPLETION_STOP");
					mLock = true;
					// Remembered because stopVideo replaces the action with ACTION_END before the
					// loop ends.
					completed = true;
					stopVideo(true);
					mLock = false;
					break;
				}
			}// end while
			LOG.V(TAG, "run(): ACTION_END");

			// Leaves mAction at WAIT for the next thread, and reports COMPLETED after a completion
			// stop or STOPPED after any other end.
			if (completed) {
				LOG.D(TAG,
						"run() mAction == ACTION_ON_COMPLETION_STOP:ACTION_WAIT, id="
								+ Thread.currentThread().getId());
				mAction = ACTION_WAIT;
				updateVideoPlayerStatus(STATUS_COMPLETED);
			} else {
				LOG.D(TAG, "run() mAction == else:ACTION_WAIT, id="
						+ Thread.currentThread().getId());
				mAction = ACTION_WAIT;
				updateVideoPlayerStatus(STATUS_STOPPED);
			}

			if (mIsWaitStopToOpenVideo) {
				LOG.D(TAG, "run() mIsWaitStopToOpenVideo == true, id="
						+ Thread.currentThread().getId());
				mIsWaitStopToOpenVideo = false;
				mHandler.removeMessages(HANDLE_WAIT_STOP_TO_OPEN);
				mHandler.sendEmptyMessageDelayed(HANDLE_WAIT_STOP_TO_OPEN, 300);
			}

			LOG.I(TAG, "!!!!!!Player thread dead!(" + String.valueOf(mCount)
					+ ") , myTid () =" + Thread.currentThread().getId()
					+ "!!!!!!");
			// Cleared last, so createPlayerThread only starts a new thread once this one has
			// reported its final status.
			mPlayerThread = null;

		}// run

	}// PlayerThread

	/**
	 * Seek forward
	 */
	public void seekUp() {
		// Moves forward one step from the last polled position, clamped to the duration. Example:
		// duration 300000, step 6000, position 297000 gives 303000, clamped to 300000; seekTo then
		// treats the end as completion.
		if (mMediaPlayer != null && mIsPrepared) {
			if (mDuration > 0) {
				if (mSeekOffset <= 0) {
					return;
				}
				int position = mCurrentPosition;
				position += mSeekOffset;
				if (position > mDuration) {
					position = mDuration;
				}
				seekTo(position);
			}
		}
	}// seekUp

	/**
	 * Seek backward
	 */
	public void seekDown() {
		// Moves back one step; a result below zero is ignored rather than clamped, for example
		// 4000 - 6000 gives no seek.
		if (mMediaPlayer != null && mIsPrepared) {
			if (mDuration > 0) {
				if (mSeekOffset <= 0) {
					return;
				}
				int position = mCurrentPosition;
				position -= mSeekOffset;
				if (position >= 0) {
					seekTo(position);
				}
			}
		}
	}// seekDown

	/**
	 * Get duration
	 */
	private void mGetDuration() {
		// The transient GETTING_DURATION status lets getStatus and isPlaying keep reporting the
		// previous status. The duration becomes -1 when not prepared or on failure.
		mPrevStatus = getStatus();
		updateVideoPlayerStatus(STATUS_GETTING_DURATION);
		try {
			if (mMediaPlayer != null && mIsPrepared) {
				LOG.D(TAG, "mMediaPlayer.getDuration() in");
				mDuration = mMediaPlayer.getDuration();
				LOG.D(TAG, "mMediaPlayer.getDuration() out");
			} else {
				mDuration = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mDuration = -1;
		}
		updateVideoPlayerStatus(mPrevStatus);
	}// mGetDuration

	@Override
	public int getDuration() {
		return mDuration;
	}// getDuration

	/**
	 * Return target position
	 */
	@Override
	public int getTargetPosition() {
		return mSeekToPosition;
	}// getTargetPosition

	@Override
	public int getCurrentPosition() {
		// Live streams always report -1. Otherwise the value is clamped to the duration, for
		// example 60500 with a duration of 60000 returns 60000, and a completed clip reports the
		// full duration.
		if (mProtocal == PROTOCAL_LIVE) {
			mCurrentPosition = -1;
		}
		if (mCurrentPosition > mDuration
				|| (getStatus() == STATUS_COMPLETED)) {
			mCurrentPosition = mDuration;
		}

		return mCurrentPosition;
	}// getCurrentPosition

	@Override
	public void seekTo(int msec) {
		// A target at or past the duration ends playback at once: stop, completion report and
		// replay button, without any seek.
		mSeekToPosition = msec;
		if (mSeekToPosition >= mDuration) {
			mCurrentPosition = mDuration;
			doAction(ACTION_STOP);
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion(mMediaPlayer);
			}
			if (mVideoPlayerActivity != null) {
				mVideoPlayerActivity.showReplayButton();
			}
			return;
		}

		// The buffer reset and buffering flag make pause() ignore requests until onSeekComplete
		// clears them; the actual seek runs on the player thread.
		resetBufferPercentage();
		mIsBuffering = true;
		doAction(ACTION_SEEK);
	}// seekTo

	private void mSeekTo(int msec) {
		// Runs on the player thread. mCurrentPosition takes the target at once, so the position
		// reads right before onSeekComplete; before preparation, the target is stored for
		// onPreparedAction.
		LOG.I(TAG, "seek to:" + msec);

		mPrevStatus = getStatus();
		updateVideoPlayerStatus(STATUS_SEEKING);
		if (mMediaPlayer != null && mIsPrepared) {
			if (msec >= 0 && msec <= mDuration
					&& getProtocal() != PROTOCAL_LIVE) {
				mIsSeeking = true;
				mMediaPlayer.seekTo(msec);
				mCurrentPosition = msec;

			} else if (msec == mDuration
					&& getProtocal() != PROTOCAL_LIVE) {
				stop();
				updateVideoPlayerStatus(STATUS_COMPLETED);
			}
		} else {
			mSeekWhenPrepared = msec;
		}
	}// mSeekTo

	public void setSeekWhenPrepared(int msec) {
		mSeekWhenPrepared = msec;
	}// setSeekWhenPrepared

	/**
	 * check is playing
	 */
	@Override
	public boolean isPlaying() {
		// During a transient seek or duration read, this reports whether playback was running
		// before it began.
		if (mMediaPlayer != null && mIsPrepared) {
			if ((mPlayerStatus == STATUS_SEEKING)
					|| (mPlayerStatus == STATUS_GETTING_DURATION)) {
				return (mPrevStatus == STATUS_PLAYING);

			} else {
				return (mPlayerStatus == STATUS_PLAYING);
			}
		}
		return false;
	}// isPlaying

	/**
	 * get buffer percentage
	 */
	@Override
	public int getBufferPercentage() {
		// Reports 0 whenever no player exists, whatever value was stored last.
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}// getBufferPercentage
	
	@Override
	public void resetBufferPercentage() {
		mCurrentBufferPercentage = 0;
	}// resetBufferPercentage

	/**
	 * get buffer percentage 2
	 * 
	 * @return int
	 */
	public int getBufferPercentageBySize() {
		return 0;
	}// getBufferPercentageBySize

	@Override
	public int getScreenMode() {
		return mVideoMode;
	}// getScreenMode

	public void cleanupSurface() {
		// With the holder cleared, the next surfaceCreated counts as a first creation and queues
		// ACTION_OPEN again.
		mSurfaceHolder = null;
	}// cleanupSurface

	/**
	 * Switch to FIT screen, FULL screen or ORIGINAL
	 * 
	 * @param screenMode
	 *            0 original size, 1 fit screen, 2 full screen
	 */
	@Override
	public boolean switchScreen(int screenMode) {
		// An unknown mode leaves mVideoMode unchanged, but observers are still notified, a layout
		// is requested, and true is returned.
		switch (screenMode) {
		case SCREEN_FIT:
			mVideoMode = SCREEN_FIT;
			break;
		case SCREEN_FULL:
			mVideoMode = SCREEN_FULL;
			break;
		case SCREEN_ORIGINAL:
			mVideoMode = SCREEN_ORIGINAL;
			break;
		}

		mHandler.sendEmptyMessage(NOTIFICATION_SCREEN_CHANGED);

		requestLayout();
		return true;
	}// switchScreen

	@Override
	public boolean isSeeking() {
		return mIsSeeking;
	}// isSeeking

	public void switch2OriginalSize() {
		switchScreen(SCREEN_ORIGINAL);
	}

	public void switch2FullScreen() {
		switchScreen(SCREEN_FULL);
	}

	public void switch2FitScreen() {
		switchScreen(SCREEN_FIT);
	}

	public void setParentVideoPlayerActivity(VideoPlayerActivity activity) {
		mVideoPlayerActivity = activity;
	}

	public void showVideoStatus() {
		if (mMediaPlayer == null) {
		}
	}// showVideoStatus

	@Override
	public int getProtocal() {
		return mProtocal;
	}// getProtocal

	@Override
	public void setUri(Uri uri) {
		mUri = uri;
		verifyProtocal();
	}// setUri

	public void setUri(String url) {
		mUri = Uri.parse(url);
		verifyProtocal();
	}// setUri

	public void resetClipType() {
		mClipType = CLIP_TYPE_UNKNOWN;
	}// resetClipType

	@Override
	public int getClipType() {
		return mClipType;
	}// getClipType

	private String mScheme;

	private void verifyProtocal() {
		if (mUri == null) {
			mProtocal = PROTOCAL_UNKNOWN;
			return;
		}
		
		mScheme = mUri.getScheme();
		if (mScheme == null) {
			mProtocal = PROTOCAL_UNKNOWN;
			return;
		}

		String uriPath = mUri.toString();
		if ("http".equalsIgnoreCase(mScheme)
				&& (uriPath.endsWith(".sdp") || (uriPath.indexOf(".sdp?") > -1))) {
			mProtocal = PROTOCAL_ONDEMAND;
		} else if ("http".equalsIgnoreCase(mScheme)) {
			mProtocal = PROTOCAL_PROGRESSIVE;
		} else if ("rtsp".equalsIgnoreCase(mScheme)) {
			mProtocal = PROTOCAL_ONDEMAND;
		} else if ("mms".equalsIgnoreCase(mScheme)) {
			mProtocal = PROTOCAL_ONDEMAND;
		} else if ("content".equalsIgnoreCase(mScheme)) {
			mProtocal = PROTOCAL_FILE;
		}
	}

	@Override
	public void setDestroyed(boolean destroyed) {
		// While true, the handler drops observer notifications.
		mDestroyed = destroyed;
	}// setDestroyed

	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}// isDestroyed
	
}// class VideoPlayerView
