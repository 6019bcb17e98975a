/*
 * Implements a floating playback controller that puts its own view in a private window and adds or
 * removes that window through WindowManager as it is shown and hidden. A player reports events
 * through the VideoPlayerObserver callbacks. Two handlers also poll it: mHandler runs the
 * fade-out, refreshes progress every 500 ms and rechecks an unknown clip type, and
 * BufferAnimationHandler steps a progress image and calls updateStatus every 500 ms. The seek bar
 * works on a 0 to 1000 scale mapped onto the duration in milliseconds. setVideoPlayer must run
 * before setAnchorView, show or any handler tick, because many paths use mPlayer without a null
 * check. Key and touch input arrive through dispatchKeyEvent and dispatchTouchEvent, and D-pad
 * focus moves over a two-button list.
 */
package com.htc.streamplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.policy.PolicyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Window.Callback so that the private window made in initFloatingWindow routes its
 * events back here. dispatchKeyEvent serves both as the View override and as the window callback.
 * Most of the other callback methods are empty.
 */
public class PlayerController extends FrameLayout implements
        Window.Callback, VideoPlayerObserver {

    private static final String TAG = "PlayerController";

    /**
     * Set by setVideoPlayer. show, dispatchKeyEvent, setProgress's callers, both handlers and
     * setButtonEnabled dereference it directly, so it must be assigned before any of them run.
     * mPauseListener also casts it to VideoPlayerView.
     */
    private VideoPlayerControl mPlayer = null;
    private Context mContext = null;
    /**
     * Its width and height size the floating window in show. While it is null, show never attaches
     * the window and hide returns before detaching anything.
     */
    private View mAnchor = null;
    /**
     * Points to this view in the XML constructor and to the inflated layout in makeControllerView.
     * initControllerView looks up every child view through it.
     */
    private View mRoot = null;
    /**
     * Decor view of the private window. show adds it to WindowManager and hide removes it, and
     * mShowing records whether it is attached.
     */
    private View mDecor = null;
    /**
     * Current D-pad target, taken from mButtonArraylist. show resets it to the pause button each
     * time the window is attached.
     */
    private View mFocusedView = null;
    private WindowManager mWindowManager = null;
    private Window mWindow = null;

    // Media Information
    private TextView mEndTime = null;
    private TextView mCurrentTime = null;
    private TextView mBufferInfo = null;
    private TextView mLiveTime = null;
    private ImageButton mPauseButton = null;
    private ImageView mBufferProgressImage = null;
    private ImageButton mFullScreenButton = null;
    /**
     * True from a successful show until hide detaches the window. The progress loop and the touch
     * handling both read it.
     */
    private boolean mShowing = false;
    /**
     * True from the first touch-driven progress change until onStopTrackingTouch. While it is set,
     * setProgress leaves the bar alone and the SHOW_PROGRESS loop stops rescheduling itself.
     */
    private boolean mDragging = false;
    /**
     * Written by keepShowing from updateStatus while buffering or connecting. hide reads it and
     * re-arms the fade timer instead of detaching the window.
     */
    private boolean mKeepShowing = false;
    /**
     * The MENU key clears this around its hide call so that hide ignores mKeepShowing and really
     * detaches the window. It is true at all other times.
     */
    private boolean mIsBackKeyHandled = true;
    private boolean mSeekBarEnable = false;
    /**
     * Once a buffering pass reports more than 1 percent, setProgress adds a full four-second span
     * to the secondary progress. onStopTrackingTouch and initControllerView reset it.
     */
    private boolean mIsBeginBufferingAfterSeek = false;
    private boolean mEnableDPadEvent = true;
    /**
     * Set by setCompleteProgress. onVideoPlayerStatusChanged clears it on any status other than
     * completed, stopped or stopping. While it is set, progress is pinned to the duration,
     * doPlayPause does nothing, and BACK and D-pad skip the fade message.
     */
    private boolean mIsCompleted = false;
    /**
     * Gate for BufferAnimationHandler. When it is true, the next tick returns without
     * rescheduling. show, showTopBar and active status changes clear it and post a new tick.
     */
    private boolean mStopBufferAnimation = false;
    /**
     * Position in ms drawn on the seek bar and in the current-time label. updateStatus and
     * setSeekbarCurrentPosition write it, and setProgress clamps it.
     */
    private int mSeekbarCurrentPosition = 0;
    private int clickCount = 0;

    /**
     * Target in ms picked by dragging, or -1 when no drag has moved the bar since tracking
     * started.
     */
    private long mNewPosition = -1;
    /**
     * One-shot override consumed by the next setProgress, which copies it into
     * mSeekbarCurrentPosition and resets it to -1.
     */
    private long mSeekPosition = -1;
    /**
     * Last status passed to onVideoPlayerStatusChanged. updatePlayPauseButtons uses it to
     * recognise the paused state rather than asking the player.
     */
    private int mVideoPlayerStatus = VideoPlayerControl.STATUS_STOPPED;
    /**
     * Created in initControllerView. show, showTopBar and onCompleted use it directly, so they
     * need the controller view built first.
     */
    private BufferAnimationHandler mBufferAnimationHandler = null;

    /**
     * setButtonEnabled picks a new icon by comparing the button's current drawable to these fields
     * by identity. A button image therefore has to come from one of these fields for the enabled
     * and disabled swap to work.
     */
    private Drawable mIconPlay = null;
    private Drawable mIconPlayDisabled = null;
    private Drawable mIconPlayDown = null;
    private Drawable mIconPause = null;
    private Drawable mIconPauseDisabled = null;
    private Drawable mIconPauseDown = null;
    private Drawable mIconFitScreen = null;
    private Drawable mIconFitScreenDisabled = null;
    private Drawable mIconFitScreenDown = null;
    private Drawable mIconFullScreen = null;
    private Drawable mIconFullScreenDisabled = null;
    private Drawable mIconFullScreenDown = null;
    private Button mBtnReplay = null;
    private SeekBar mSeekBar = null;
    private LinearLayout mPanelStatus = null;
    private LinearLayout mPanelController = null;

    /** The activity */
    private VideoPlayerActivity mVideoPlayerActivity = null; // To store activity reference

    /**
     * Suffix appended to the live or playing status text. An empty string means no signal warning.
     * The packet-loss callbacks set it, and HANDLE_PACKET_LOSS_RATE_FADE_OUT clears it.
     */
    private String mPacketLossString = "";

    /**
     * While false, getLineInfo and getOneLineInfo return an empty string without building a stack
     * trace.
     */
    private static boolean isDebug = false;

    // Default time (ms) before the controller fades out
    private static final int sDefaultTimeout = 5000;
    /**
     * Message codes for mHandler. They are distinct so that removeMessages can cancel one kind,
     * such as a pending fade, without touching the others.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int HANDLE_PACKET_LOSS_RATE_FADE_OUT = 4;
    private static final int CHECK_CLIP_TYPE = 5;

    // Buttons reachable by D-PAD navigation
    private List<View> mButtonArraylist = new ArrayList<View>();

    /**
     * Attached to the decor view. Any press that reaches the decor shows a hidden controller, and
     * returning true consumes every touch event the decor receives.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!mShowing) {
                    show();
                }
            }
            return true;
        }
    };

    /**
     * Delegates replay to the activity. A click does nothing when no activity is set.
     */
    private final OnClickListener mReplayClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (getVideoPlayerActivity() != null) {
                getVideoPlayerActivity().doReplay();
            }
        }
    };

    /**
     * Clicks are ignored while the player view reports a lock. A stopped player is replayed from
     * the start, a live stream never toggles, and any other state toggles play and pause.
     */
    public OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            clickCount++;
            boolean lock = ((VideoPlayerView) mPlayer).isLock();
            if (lock == false) {
                // A stopped player restarts from the beginning instead of toggling.
                if (mPlayer.getStatus() == VideoPlayerControl.STATUS_STOPPED) {
                    if (getVideoPlayerActivity() != null) {
                        getVideoPlayerActivity().replayFromBeginning();
                    }
                } else {
                    //No pause in live streaming
                    if (mPlayer.getProtocal() != VideoPlayerControl.PROTOCAL_LIVE) {
                        doPlayPause();
                    }
                }
                // Refreshes the panels and icons right away instead of waiting for the next status
                // callback.
                updateButtons();
            }
        }
    };

    /**
     * Maps the 0 to 1000 bar onto playback time. Example: with a duration of 200000 ms, dragging
     * to 250 sets 50000 ms, and the label shows 00:50 until the seek is issued on release.
     */
    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        // duration is refreshed on each event, and startTouchTime and onTouchTime throttle
        // re-shows during progress changes that do not come from touch.
        long duration;
        long onTouchTime;
        long startTouchTime;

        @Override
        public void onStartTrackingTouch() {
            // A one-hour timeout keeps the controller up for the whole drag. onStopTrackingTouch
            // brings it back to the default five seconds.
            PlayerController.this.show(60 * 60 * 1000); // one hour

            startTouchTime = System.currentTimeMillis();
            duration = mPlayer.getDuration();
            // Resetting both to -1 means a touch that never moves the bar seeks nowhere when it is
            // released.
            mNewPosition = -1;
            mSeekPosition = -1;
        }

        @Override
        public void onProgressChanged(int progress, boolean fromtouch) {
            duration = mPlayer.getDuration();
            onTouchTime = System.currentTimeMillis();
            if (fromtouch) {
                mDragging = true;
                // Progress is per mille of the duration. Example: progress 999 of 180000 ms gives
                // 179820 ms. The clamp below only matters if the bar reports more than 1000.
                mNewPosition = (long) (duration * (progress / 1000.0));

                if (mNewPosition > duration) {
                    mNewPosition = duration;
                }

                mSeekPosition = mNewPosition;

                if (mCurrentTime != null && mNewPosition >= 0) {
                    mCurrentTime.setText(stringForTime((int) mNewPosition));
                }

            } else if ((onTouchTime - startTouchTime) > 2 * 1000) {
                // Progress changes that do not come from touch re-show the controller at most once
                // every two seconds, measured from the last re-show or from the start of tracking.
                startTouchTime = onTouchTime;
                PlayerController.this.show();
            }
        }

        @Override
        public void onStopTrackingTouch() {
            if (mDragging) {
                // No seek is issued unless a drag set a target. A target at or past the end seeks
                // to the duration and resets mNewPosition to 0.
                if (mNewPosition > -1 && mPlayer != null) {
                    int duration = mPlayer.getDuration();
                    if (duration > 0 && mNewPosition >= duration) {
                        mPlayer.seekTo(duration);
                        mNewPosition = 0;
                    } else {
                        mPlayer.seekTo((int) mNewPosition);
                    }
                }
                mDragging = false;
                // Clearing this makes the secondary progress restart from the new position instead
                // of carrying over the old four-second span.
                mIsBeginBufferingAfterSeek = false;
                setProgress();
                updatePlayPauseButtons();
                show(sDefaultTimeout);
            }
        }
    };

    /**
     * Cycles the screen mode: ORIGINAL goes to FIT, FIT goes to FULL, and FULL goes back to FIT,
     * so ORIGINAL is left once and never re-entered here. Any click restarts the five-second fade.
     */
    private OnClickListener mFullScreenListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null) {
                int mode = mPlayer.getScreenMode();
                switch (mode) {
                    case VideoPlayerControl.SCREEN_ORIGINAL: {
                        mPlayer.switchScreen(VideoPlayerControl.SCREEN_FIT);
                        break;
                    }
                    case VideoPlayerControl.SCREEN_FIT: {
                        mPlayer.switchScreen(VideoPlayerControl.SCREEN_FULL);
                        break;
                    }
                    case VideoPlayerControl.SCREEN_FULL: {
                        mPlayer.switchScreen(VideoPlayerControl.SCREEN_FIT);
                        break;
                    }
                }
                show(sDefaultTimeout);
            }
        }
    };

    /**
     * Position seen on the last on-demand poll while playing, or -1 before the first one.
     * updateStatus uses it to tell that playback has already advanced.
     */
    private int mPrePos = -1;
    /**
     * Set by updateStatus while the player buffers. setProgress then scales the secondary progress
     * by the player's buffer percentage.
     */
    private boolean mIsBuffering = false;
    /**
     * Only read here, for the progressive buffering text. It is public and is not written in this
     * class.
     */
    public int mBufferPercent;

    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the controller, so
     * every timed UI step runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    // The progress is drawn once more before hiding. hide may only re-arm this
                    // message while keep-showing is in effect.
                    setProgress();
                    hide();
                    break;

                case SHOW_PROGRESS:
                    // Skipping the redraw while buffering or dragging keeps the thumb from jumping
                    // under the user's finger or to a stale position.
                    if (!mPlayer.isBuffering() && !mDragging) {
                        setProgress();
                    }

                    // Reschedules itself every 500 ms only while the controller is shown, playing
                    // and not being dragged. Otherwise the loop ends until show posts
                    // SHOW_PROGRESS again.
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 500);
                    }
                    break;

                case HANDLE_PACKET_LOSS_RATE_FADE_OUT:
                    mPacketLossString = "";
                    break;

                // A video clip schedules the normal fade. An unknown type is checked again in five
                // seconds. Any other type, such as audio only, leaves the controller up with no
                // fade.
                case CHECK_CLIP_TYPE:
                    if ((mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_VIDEO_ONLY)
                            && (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_VIDEOAUDIO)) {
                        if (mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_UNKNOWN) {
                            mHandler.sendEmptyMessageDelayed(CHECK_CLIP_TYPE, 5000);
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
                    }
                    break;
            }
        }
    };

    /**
     * Programmatic form: builds the private floating window first, then loads the icon drawables.
     * setAnchorView must follow to inflate the controls.
     */
    public PlayerController(Context context) {
        super(context);
        mContext = context;
        initFloatingWindow();

        loadButtonDrawables(mContext);
    }

    /**
     * Inflation form: the view is its own root, and onFinishInflate binds the children. No private
     * window is created here.
     */
    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = this;
        mContext = context;
        loadButtonDrawables(mContext);
    }

    /**
     * Builds the same floating window and icons as the one-argument constructor.
     */
    public PlayerController(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        initFloatingWindow();

        loadButtonDrawables(mContext);
    }

    /**
     * Returns a readable call chain starting at the caller. Index 0 is this method, so the loop
     * starts at 1, and the header names the caller. Example line: "  (1) File.java, Func:foo,
     * Line:42".
     */
    public static String getLineInfo() {
        if (!isDebug)
            return "";

        final StackTraceElement[] ste = new Throwable().getStackTrace();

        if (ste.length < 2)
            return "";

        String result = ("[" + ste[1].getMethodName() + "] \n");
        for (int i = 1; i < ste.length; i++) {
            result += ("  (" + i + ") " + ste[i].getFileName() + ", Func:"
                    + ste[i].getMethodName() + ", Line:"
                    + ste[i].getLineNumber() + " \n");
        }

        return result;
    }

    /**
     * Same format as getLineInfo, but the limit i < 3 keeps at most two frames: the direct caller
     * and its caller.
     */
    public static String getOneLineInfo() {
        if (!isDebug)
            return "";

        final StackTraceElement[] ste = new Throwable().getStackTrace();

        if (ste.length < 2)
            return "";

        String result = ("[" + ste[1].getMethodName() + "] \n");
        for (int i = 1; i < ste.length && i < 3; i++) {
            result += ("  (" + i + ") " + ste[i].getFileName() + ", Func:"
                    + ste[i].getMethodName() + ", Line:"
                    + ste[i].getLineNumber() + " \n");
        }

        return result;
    }

    public boolean isEnableDPad() {
        return mEnableDPadEvent;
    }

    /**
     * Clearing first makes repeated initControllerView calls, one per setAnchorView, rebuild the
     * list instead of appending duplicates.
     */
    private void initButtonArraylist() {
        mButtonArraylist.clear();

        mButtonArraylist.add(mFullScreenButton);
        mButtonArraylist.add(mPauseButton);
    }

    /**
     * Focus is requested on the stored view. The focused look comes from the view's own state
     * drawables.
     */
    private void updateFocusedViewDrawable() {
        if (mFocusedView != null) {
            mFocusedView.requestFocus();
        }
    }

    /**
     * Scans from the focused button toward the key's direction and stops at the first enabled one,
     * without wrapping. With [fullscreen, pause], focus on pause and fullscreen disabled, LEFT
     * checks index 0, finds it disabled, sets the index back to the original and ends, so focus
     * stays on pause. With no focused view the scan starts at index 0. The result is true when
     * focus moved or a focused view already exists, and false for UP and DOWN.
     */
    public boolean findNextFocusView(KeyEvent event) {
        int possible_index = 0;
        int original_index = 0;
        boolean updated = false;
        if (mButtonArraylist.size() == 0)
            return false;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Turn Left: move to the previous enabled button, focus does
                // not wrap around
                if (mFocusedView != null) {
                    // indexOf returns -1 for a view outside the list. LEFT then stops at once, and
                    // RIGHT starts checking at index 0.
                    original_index = mButtonArraylist.indexOf(mFocusedView);
                }

                if ((original_index - 1) < 0) {
                    possible_index = original_index;
                } else {
                    possible_index = original_index - 1;
                }

                while (possible_index != original_index) {
                    if (mButtonArraylist.get(possible_index).isEnabled()) {
                        updated = true;
                        mFocusedView = mButtonArraylist.get(possible_index);
                        break;
                    }
                    if ((possible_index - 1) < 0) {
                        possible_index = original_index;
                    } else {
                        possible_index = possible_index - 1;
                    }
                }

                // Reports the key as handled when focus stays put on an existing view, so the
                // caller still treats the press as navigation.
                if (!updated) {
                    if (mFocusedView != null)
                        updated = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Turn Right: move to the next enabled button, focus does
                // not wrap around
                if (mFocusedView != null) {
                    original_index = mButtonArraylist.indexOf(mFocusedView);
                }

                if ((original_index + 1) < mButtonArraylist.size()) {
                    possible_index = original_index + 1;
                } else {
                    possible_index = original_index;
                }

                while (possible_index != original_index) {
                    if (mButtonArraylist.get(possible_index).isEnabled()) {
                        updated = true;
                        mFocusedView = mButtonArraylist.get(possible_index);
                        break;
                    }

                    if ((possible_index + 1) < mButtonArraylist.size()) {
                        possible_index = possible_index + 1;
                    } else {
                        possible_index = original_index;
                    }
                }

                if (!updated) {
                    if (mFocusedView != null)
                        updated = true;
                }

                break;
            // Vertical keys change nothing and leave the result false.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;

        }
        return updated;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    private void initFloatingWindow() {
        // PolicyManager.makeNewWindow builds a bare Window not tied to any activity. Registering
        // this object as its callback sends the window's key, touch and menu events into this
        // class.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindow = PolicyManager.makeNewWindow(mContext);

        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.setCallback(this);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mDecor = mWindow.getDecorView();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Touches that reach the decor itself, outside any child that consumes them, go to
        // mTouchListener and show the controller.
        mDecor.setOnTouchListener(mTouchListener);

        mWindow.setContentView(this);
        // A transparent background plus the TRANSLUCENT format set in show let the video show
        // through around the controls.
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // Volume keys pressed while this window has focus adjust the music stream.
        mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The controller must be focusable, including in touch mode, to receive D-pad and media
        // keys. FOCUS_AFTER_DESCENDANTS lets the buttons take focus first.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    private void loadButtonDrawables(Context context) {
        // A null context leaves every icon null. setButtonEnabled's identity checks then match
        // nothing, and the icons stay unchanged.
        if (context != null) {
            Resources res = context.getResources();
            mIconPlay = res.getDrawable(R.drawable.icon_play);
            mIconPlayDisabled = res.getDrawable(R.drawable.icon_play_dis);
            mIconPlayDown = res.getDrawable(R.drawable.icon_play_dn);

            mIconPause = res.getDrawable(R.drawable.icon_pause);
            mIconPauseDisabled = res.getDrawable(R.drawable.icon_pause_dis);
            mIconPauseDown = res.getDrawable(R.drawable.icon_pause_dn);

            mIconFullScreen = res.getDrawable(R.drawable.icon_fullscreen);
            mIconFullScreenDisabled = res
                    .getDrawable(R.drawable.icon_fullscreen_dis);
            mIconFullScreenDown = res.getDrawable(R.drawable.icon_fullscreen_dn);

            mIconFitScreen = res.getDrawable(R.drawable.icon_fit);
            mIconFitScreenDisabled = res.getDrawable(R.drawable.icon_fit_dis);
            mIconFitScreenDown = res.getDrawable(R.drawable.icon_fit_dn);
        }
    }

    /**
     * initControllerView only consults the clip type when a player is already set, so calling this
     * before setAnchorView lets an audio-only clip start with the fullscreen button disabled.
     */
    public void setVideoPlayer(VideoPlayerControl player) {
        mPlayer = player;
    }

    public void setAnchorView(View view) {
        mAnchor = view;
        // Children fill the controller. removeAllViews drops any earlier inflation so that
        // repeated calls replace the controls.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();

        try {
            View v = makeControllerView();
            addView(v, frameParams);
        } catch (Resources.NotFoundException ex) {
            // A missing layout resource leaves the controller empty. The message goes to LOG.W and
            // nothing is rethrown.
            LOG.W(TAG, ex.getMessage());
        }
    }

    // ------------------------------------------------------- //
    // Rebuild the Controller UI //
    // ------------------------------------------------------- //

    protected View makeControllerView() {
        // Inflating with a null parent returns the layout root itself, which setAnchorView then
        // adds with its own parameters.
        mRoot = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.player_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * The clip type is read here when a player is set; the XML form has none yet. The layout must
     * contain the replay button, which is used without a null check.
     */
    private void initControllerView(View v) {
        // Replay button
        mBtnReplay = (Button) v.findViewById(R.id.btnReplay);
        // The replay button starts hidden. updatePanel shows it for stopped, completed and paused
        // states.
        mBtnReplay.setOnClickListener(mReplayClickListener);
        mBtnReplay.setVisibility(View.INVISIBLE);

        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            // Pause starts with the disabled pause icon until a status update picks the right one.
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
            mPauseButton.setImageDrawable(mIconPauseDisabled);
        }

        mSeekBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // Sets the 0 to 1000 scale that the seek listener and setProgress both assume.
            mSeekBar.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mLiveTime = (TextView) v.findViewById(R.id.time_live);

        mPanelStatus = (LinearLayout) v.findViewById(R.id.panelStatus);
        mPanelController = (LinearLayout) v.findViewById(R.id.panelController);

        mBufferInfo = (TextView) v.findViewById(R.id.buffer_info);
        mBufferProgressImage = (ImageView) v.findViewById(R.id.buffer_progress);

        mFullScreenButton = (ImageButton) v.findViewById(R.id.fullscreen);
        if (mFullScreenButton != null) {
            // For an audio-only clip, fullscreen is disabled and the pause button takes focus.
            // With no player yet, fullscreen gets focus.
            if (mPlayer == null || mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                mFullScreenButton.requestFocus();
            } else {
                setButtonEnabled(mFullScreenButton, false);
                mPauseButton.requestFocus();
            }
            mFullScreenButton.setOnClickListener(mFullScreenListener);
        }

        // Starts the animation and status loop at once. Its first tick calls updateStatus and
        // reads mPlayer, so the player has to be set before the looper delivers that message.
        mStopBufferAnimation = false;
        mBufferAnimationHandler = new BufferAnimationHandler(mContext);
        mBufferAnimationHandler.sendEmptyMessage(0);
        mIsBeginBufferingAfterSeek = false;
        // Runs after the button fields are assigned, so the list holds the buttons just found in
        // this layout.
        initButtonArraylist();
    }

    private void updatePanel() {
        // Does nothing without a player or while the activity reports the network is not ready. A
        // missing activity counts as ready.
        if ((mPlayer != null)
                && ((mVideoPlayerActivity == null) || mVideoPlayerActivity
                .isNetworkReady())) {

            if (mBtnReplay != null) {
                mBtnReplay.setVisibility(View.INVISIBLE);
            }

            if (mPanelStatus != null) {
                mPanelStatus.setVisibility(View.VISIBLE);
            }

            if (mPanelController != null) {
                mPanelController.setVisibility(View.VISIBLE);
            }

            int status = mPlayer.getStatus();

            // Stopped, completed and paused all reveal the replay button. Every other status keeps
            // it hidden, as set just above.
            switch (status) {
                case VideoPlayerControl.STATUS_STOPPED:
                    if (mBtnReplay != null) {
                        mBtnReplay.setVisibility(View.VISIBLE);
                    }
                    if (mPanelStatus != null) {
                        mPanelStatus.setVisibility(View.VISIBLE);
                    }

                    if (mPanelController != null) {
                        mPanelController.setVisibility(View.VISIBLE);
                    }

                    break;
                case VideoPlayerControl.STATUS_COMPLETED:
                    if (mBtnReplay != null) {
                        mBtnReplay.setVisibility(View.VISIBLE);
                    }
                    if (mPanelStatus != null) {
                        mPanelStatus.setVisibility(View.VISIBLE);
                    }

                    if (mPanelController != null) {
                        mPanelController.setVisibility(View.VISIBLE);
                    }

                    break;
                case VideoPlayerControl.STATUS_PAUSED: {
                    if (mBtnReplay != null) {
                        mBtnReplay.setVisibility(View.VISIBLE);
                    }

                    if (mPanelStatus != null) {
                        mPanelStatus.setVisibility(View.VISIBLE);
                    }

                    if (mPanelController != null) {
                        mPanelController.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                default:
            }
            // overwrite status panel visibility by protocol
            if (mPanelStatus != null) {
                // The protocol decides last, so the status panel is hidden for file playback
                // whatever the status switch chose.
                if (mPlayer.getProtocal() != VideoPlayerControl.PROTOCAL_FILE) {
                    mPanelStatus.setVisibility(View.VISIBLE);
                } else {
                    mPanelStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void show() {
        // The network gate applies only to this no-argument form. show(int) attaches without
        // checking it.
        if ((mVideoPlayerActivity == null)
                || mVideoPlayerActivity.isNetworkReady()) {
            mHandler.removeMessages(FADE_OUT);
            // Restarts the progress loop, which stops whenever the controller was hidden or
            // paused.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            show(sDefaultTimeout);
        }
    }

    public void show(int timeout) {
        mHandler.removeMessages(FADE_OUT);
        // Resumes the buffer animation and status polling if hide or onCompleted stopped them.
        if (mStopBufferAnimation) {
            mBufferAnimationHandler.removeMessages(0);
            mStopBufferAnimation = false;
            mBufferAnimationHandler.sendEmptyMessage(0);
        }
        setProgress();
        // The window is attached only when not already showing. Calling show again while visible
        // just refreshes the timers and buttons.
        if (!mShowing && mAnchor != null) {
            int[] anchorpos = new int[2];
            try {
                mAnchor.getLocationOnScreen(anchorpos);

                android.view.WindowManager.LayoutParams p = mWindow
                        .getAttributes();

                // Without a status panel, this returns before attaching, so mShowing stays false
                // and no fade is scheduled.
                if (mPanelStatus == null) {
                    return;
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPanelStatus
                        .getLayoutParams();
                
                // When the activity shows the status bar, the window leaves fullscreen and the
                // timeout is forced to 15000 ms whatever the argument was. Otherwise the window
                // goes fullscreen at the anchor's height.
                if (getVideoPlayerActivity() != null && getVideoPlayerActivity().isShowStatusBar()) {
                    mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    lp.topMargin = 0;
                    timeout = 15000;
                } else {
                    mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    p.height = mAnchor.getHeight();
                    lp.topMargin = 0 ; 
                }

                // The window spans the anchor's width and is pinned to the top-left of the screen.
                p.width = mAnchor.getWidth();
                p.gravity = Gravity.TOP;
                p.x = 0;
                p.y = 0;
                p.format = PixelFormat.TRANSLUCENT;

                mDecor.setBackgroundColor(0x00000000);
                // Attaches the decor so the controls appear over the content.
                mWindowManager.addView(mDecor, p);

                // Each new appearance starts D-pad focus on the pause button.
                mFocusedView = mPauseButton;

                updateFocusedViewDrawable();

            } catch (Exception e) {
            	// Any failure while attaching leaves mShowing false and skips the button update
            	// and timers.
            	return;
            } 
        }

        updateButtons();

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        // Only video clips get the fade timer. An unknown type posts CHECK_CLIP_TYPE after the
        // timeout, which decides later, and audio-only clips stay visible.
        if ((mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_VIDEO_ONLY)
                || (mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_VIDEOAUDIO)) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        } else {
            if (mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_UNKNOWN) {
                mHandler.sendEmptyMessageDelayed(CHECK_CLIP_TYPE, timeout);
            }
        }

        // Set even when mAnchor is null and nothing was attached, so isShowing reports true in
        // that case.
        mShowing = true;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        // When the status bar was shown, this first restores fullscreen and tells the activity the
        // status bar is gone, then the decision below is taken.
        if (getVideoPlayerActivity() != null) {
            if (mPanelStatus != null) {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPanelStatus
                        .getLayoutParams();

                if (getVideoPlayerActivity().isShowStatusBar()) {
                    if (mWindow != null) {
                        WindowManager.LayoutParams p = mWindow.getAttributes();
                        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        p.height = mAnchor.getHeight();
                        lp.topMargin = 0;
                        getVideoPlayerActivity().setShowStatusBar(false);

                        updateFocusedViewDrawable();

                    }
                }
            }
        }

        // While keep-showing is in effect and the call did not come from MENU, the fade is only
        // postponed by five seconds. Buffering and connecting states therefore keep the controller
        // up.
        if (mKeepShowing && mIsBackKeyHandled) {
            if (mHandler != null) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
            }
        } else {
            // Stop the update info task
            if (mBufferAnimationHandler != null) {
                // Stopping the animation also stops the updateStatus polling it drives, until show
                // or a status change restarts it.
                mBufferAnimationHandler.removeMessages(0);
                mStopBufferAnimation = true;
            }

            if (mAnchor == null)
                return;

            mHandler.removeMessages(FADE_OUT);

            if (mShowing) {
                try {
                    mHandler.removeMessages(SHOW_PROGRESS);
                    // WindowManager.removeView throws IllegalArgumentException for a view that is
                    // not attached. That case is logged and the state is still marked hidden.
                    mWindowManager.removeView(mDecor);
                } catch (IllegalArgumentException ex) {
                    LOG.W(TAG, ex.getMessage());
                }
                mShowing = false;
            }
        }
    }

    /**
     * Formats milliseconds as [h:]mm:ss, with hours omitted when zero and minutes and seconds
     * always two digits. Example: 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5
     * seconds, so "1:02:05". 65000 ms gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        String ret = "";
        
        if(hours > 0){
        	ret = ret + hours + ":";
        }
        if (minutes >= 10) {
            ret = ret + minutes + ":";
        } else {
            ret = ret + "0" + minutes + ":";

        }
        if (seconds >= 10) {
            ret = ret + seconds;
        } else {
            ret = ret + "0" + seconds;
        }

        return ret;
    }

    public int setSeekbarCurrentPosition(int currentPosition) {
        // Setting both fields makes the next setProgress use this value once. The argument is
        // returned unchanged.
        mSeekbarCurrentPosition = currentPosition;

        mSeekPosition = mSeekbarCurrentPosition;
        setProgress();

        return currentPosition;
    }

    private int setProgress() {
        if (mPlayer == null) {
            return 0;
        }

        int position = 0;
        // During a drag the thumb stays under the finger. Only the buffered overlay is cleared,
        // and the method returns 0.
        if (mDragging) {
            mSeekBar.setSecondaryProgress(0);
            return 0;
        } else {
            // update current position value
            if (mPlayer.isPlaying() && !mPlayer.isBuffering()
                    && (mPlayer.getCurrentPosition() > 0) && !mDragging
                    && mSeekPosition >= 0) {
                mSeekbarCurrentPosition = mPlayer.getCurrentPosition();
            }
            
            int duration = mPlayer.getDuration();
            
            // A pending override wins over the stored position once and is then consumed.
            // Otherwise the position last copied by updateStatus is used.
            if (mSeekPosition >= 0) {
                mSeekbarCurrentPosition = (int) mSeekPosition;

                mSeekPosition = -1;
            }
            
            // Clamps to the end, and a completed clip is always drawn at full length.
            if (mSeekbarCurrentPosition > duration || mIsCompleted) {
                mSeekbarCurrentPosition = duration;
            }

            // The bar is redrawn only when it is enabled and the duration is known. This also
            // avoids dividing by zero.
            if ((mSeekBar != null) && mSeekBar.isEnabled() && !mDragging
                    && duration > 0){
                 
                // Example: 50000 ms of 200000 ms gives 1000 * 0.25 = 250.
                long pos = (long) (1000.0 * ( (double)mSeekbarCurrentPosition / (double)duration));
                if (mPlayer != null && mPlayer.isSeeking()) {  
                    // While the player seeks, the thumb shows the dragged target rather than the
                    // old position.
                    pos = (long) (1000.0 * ( (double)mNewPosition / (double)duration ));
                }               
                mSeekBar.setProgress((int) pos);

                // Per-mille width of four seconds of media. Example: 4000 / 200000 * 1000 = 20.
                long length4second = (long) ((4000.0 / duration) * 1000.0);
                long bufferinglength = 0;

                if (mIsBeginBufferingAfterSeek) {
                    bufferinglength = length4second;
                }
                // Overrides the fixed span while buffering. Example: 45 percent of 20 gives 9, so
                // the overlay ends at pos + 9, capped at 1000.
                if (mIsBuffering) {
                    int percent = mPlayer.getBufferPercentage();
                    bufferinglength = (long) ((double) length4second * percent / 100.0);
                    if (percent > 1) {
                        mIsBeginBufferingAfterSeek = true;
                    }
                }

                pos += bufferinglength;                
                if (pos > 1000) {
                    pos = 1000;
                }
                
                mSeekBar.setSecondaryProgress((int) pos);
            }

            // A live stream shows the time elapsed since the live start instead of the position
            // and duration. A start of -1 leaves the live time
            // unchanged.
            if (mPlayer.getProtocal() != VideoPlayerControl.PROTOCAL_LIVE) {
                if (mEndTime != null)
                    mEndTime.setText(stringForTime(duration));
                if (mCurrentTime != null)
                    mCurrentTime.setText(stringForTime(mSeekbarCurrentPosition));
            } else {
                long nowTime = System.currentTimeMillis();
                // The live branch reads the activity without a null check, so live playback needs
                // setVideoPlayerActivity to have been called.
                long startTime = getVideoPlayerActivity()
                        .getLiveStartPosition();
                if (startTime != -1L) {
                    long playTime = nowTime - startTime;
                    if (mLiveTime != null)
                        mLiveTime.setText(stringForTime((int) playTime));
                }
            }

            // Returns the drawn position in ms. Callers such as setCompleteProgress pass it on.
            position = mSeekbarCurrentPosition;

            return position;
        }
    }

    public int setCompleteProgress() {
        // Marks completion, tries to hide, and redraws. The clamp in setProgress makes the
        // returned value the duration. While dragging or without a player, nothing changes and 0
        // is returned.
        if (mPlayer != null && !mDragging) {
            mIsCompleted = true;
            hide();

            return setProgress();
        }

        return 0;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // A trackball press toggles visibility. Returning false leaves the event unconsumed for
        // other handlers.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mShowing) {
                hide();
            } else {
                show();
            }
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled;
        boolean uniqueDown = false;
        int keyCode = event.getKeyCode();
        boolean isDown = (event.getAction() == KeyEvent.ACTION_DOWN);

        // Only the first down event counts as a press. Auto-repeats and up events fall through to
        // later branches.
        if (event.getRepeatCount() == 0 && isDown) {
            uniqueDown = true;
        }
        // Headset hook or space toggles playback, except on live streams. The matching up event
        // reaches the final branch and only re-shows the controller.
        if (uniqueDown
                && (mPlayer.getProtocal() != VideoPlayerControl.PROTOCAL_LIVE)
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPlayPause();
            isHandled = true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // ignore volume key event
            isHandled = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // BACK fades the controller at once and finishes the activity. The action is not
            // checked, so this runs for both the down and the up event.
            if (mHandler != null && !mIsCompleted) {
                Message msg = mHandler.obtainMessage(FADE_OUT);
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, 0);
            }

            if (getVideoPlayerActivity() != null) {
                getVideoPlayerActivity().finish();
            }
            isHandled = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Lowering the flag makes hide skip the keep-showing path. The press is consumed only
            // when the controller was visible.
            mIsBackKeyHandled = false;

            if (this.isShowing()) {
                hide();
                mIsBackKeyHandled = true;
                return true;
            } else {
                mIsBackKeyHandled = true;
            }
            isHandled = super.dispatchKeyEvent(event);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
        	// D-pad arrows move focus within the button list, push the fade out five seconds and
        	// are consumed. With D-pad handling off, they pass through.
        	if (mEnableDPadEvent) {
        		findNextFocusView(event);
        		updateFocusedViewDrawable();
        		
        		if (mHandler != null && !mIsCompleted) {
                    Message msg = mHandler.obtainMessage(FADE_OUT);
                    mHandler.removeMessages(FADE_OUT);
                    mHandler.sendMessageDelayed(msg, sDefaultTimeout);
        		}
        		return true;
        	}
        	isHandled = super.dispatchKeyEvent(event);
        }

        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
        	// Center acts on release only, and its down event reaches the final branch. The click
        	// goes through only if the stored view really holds focus.
        	if (mEnableDPadEvent) {
        		if (mFocusedView != null) {
        			if (mFocusedView.hasFocus()) {
        				mFocusedView.performClick();
        			}
        		}
        		if (mHandler != null && !mIsCompleted) {
        			Message msg = mHandler.obtainMessage(FADE_OUT);
        			mHandler.removeMessages(FADE_OUT);
        			mHandler.sendMessageDelayed(msg, sDefaultTimeout);
        		}
        		return true;
            }
            isHandled = super.dispatchKeyEvent(event);
        }

        else {
            // Any other key re-shows the controller with the default timeout before normal
            // dispatch.
            show(sDefaultTimeout);
            isHandled = super.dispatchKeyEvent(event);
        }

        return isHandled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches above two thirds of the controller's height hide the controller. Touches below
        // restart the fade timer. Example: a 480 px window splits at 320 px.
        int height = getHeight() * 2 / 3;
        // Children see the event first. Only presses that no button or the seek bar consumed reach
        // the show and hide logic below.
        boolean ret = super.dispatchTouchEvent(ev);

        if (!ret && ev.getAction() == MotionEvent.ACTION_DOWN && mWindow != null) {
	        // A press exactly on the split line is neither above nor below it, so it goes to
	        // show(). Example: at y = 320 in a 480 px window, the controller is re-shown.
	        if (mShowing && ev.getY() < height) {
	            hide();
	        } else if (mShowing && ev.getY() > height) {
	            if (mHandler != null) {
	                Message msg = mHandler.obtainMessage(FADE_OUT);
	                mHandler.removeMessages(FADE_OUT);
	                mHandler.sendMessageDelayed(msg, sDefaultTimeout);
	            }
	        } else {
	            show();
	        }
        }

        return ret;
    }

    private void doPlayPause() {
        // Shows first so that the press gives visible feedback even when it ends up doing nothing
        // for a completed clip.
        show(sDefaultTimeout);
        if (mIsCompleted) {
            return;
        }

        if (mPlayer.isPlaying()) {

            // No Pause Video in Live Streaming
            if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_LIVE) {
                mPlayer.stop();
            } else {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            setButtonEnabled(mPauseButton, enabled);
        }

        setSeekerEnabled(enabled);

        if (mFullScreenButton != null && mFullScreenListener != null) {
            if (mPlayer != null
                    && mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                setButtonEnabled(mFullScreenButton, false);
            } else {
                setButtonEnabled(mFullScreenButton, enabled);
            }
        }

        if (super.isEnabled() != enabled) {
            super.setEnabled(enabled);
        }
    }

    /**
     * Window.Callback methods from here on give the private window no custom panel view. Since
     * onCreatePanelMenu returns false, no options menu is created. The empty ones ignore window
     * notifications.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return true;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
    }

    /**
     * Both search entry points return false, so the private window starts no search.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    /**
     * Returning null from both forms means no action mode is started for this window.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    /**
     * Called on each BufferAnimationHandler tick. It rewrites the status text, the visibility of
     * the time views and seek bar, and the enabled state of each control from the player's
     * protocol and state. Buffering and connecting states set keepShowing(true) so that hide only
     * postpones.
     */
    public void updateStatus() {
        if (mBufferInfo == null || mPlayer == null) {
            return;
        }

        int status = mPlayer.getStatus();

        // Live streams never allow seeking. The status text is the live label plus any signal
        // warning, and the icon only switches between play and play-disabled.
        if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_LIVE) {
            setSeekerEnabled(false);
            long nowTime = System.currentTimeMillis();

            // The live clock appears only after the live start time has passed and the player
            // is playing.
            if (nowTime - getVideoPlayerActivity().getLiveStartPosition() > 0
                    && mPlayer.getStatus() == VideoPlayerControl.STATUS_PLAYING) {
                // Once shown, the live clock stays visible until the non-live branch hides it.
                if (mLiveTime.getVisibility() != View.VISIBLE)
                    mLiveTime.setVisibility(View.VISIBLE);
            }

            // Update button state
            if (mBufferInfo.getVisibility() != View.VISIBLE)
                mBufferInfo.setVisibility(View.VISIBLE);
            if (mEndTime.getVisibility() != View.INVISIBLE)
                mEndTime.setVisibility(View.INVISIBLE);
            if (mCurrentTime.getVisibility() != View.INVISIBLE)
                mCurrentTime.setVisibility(View.INVISIBLE);
            if (mSeekBar.getVisibility() != View.VISIBLE)
                mSeekBar.setVisibility(View.VISIBLE);

            if (status == VideoPlayerControl.STATUS_STOPPED) {
                mPauseButton.setImageDrawable(mIconPlay);
                mBufferInfo.setText(R.string.streamplayer_text_stop);
            } else {
                mPauseButton.setImageDrawable(mIconPlayDisabled);
                String playingString = mContext.getString(R.string.property_text_type_live);
                playingString = playingString.concat(mPacketLossString);
                mBufferInfo.setText(playingString);
            }
        } else {
            // Paused and playing copy a positive player position to the bar. A position of 0 or less keeps the old value.
            if ((status == VideoPlayerControl.STATUS_PAUSED)
                    || (status == VideoPlayerControl.STATUS_PLAYING)) {
                // This copy is how the bar follows playback. setProgress draws whatever is stored
                // here.
                int pos2 = mPlayer.getCurrentPosition();
                if (pos2 > 0) {
                    mSeekbarCurrentPosition = pos2;
                }
            }

            // Update button state
            if (mLiveTime.getVisibility() != View.INVISIBLE) {
                mLiveTime.setVisibility(View.INVISIBLE);
            }

            if (mBufferInfo.getVisibility() != View.VISIBLE)
                mBufferInfo.setVisibility(View.VISIBLE);
            if (mEndTime.getVisibility() != View.VISIBLE)
                mEndTime.setVisibility(View.VISIBLE);
            if (mCurrentTime.getVisibility() != View.VISIBLE)
                mCurrentTime.setVisibility(View.VISIBLE);
            // The seek bar is re-enabled when it becomes visible again, for example after a live
            // stream switches to another protocol.
            if (mSeekBar.getVisibility() != View.VISIBLE) {
                mSeekBar.setVisibility(View.VISIBLE);
                setSeekerEnabled(true);
            }
            // Progressive streams use four cases: playing, buffering, paused mid-clip, and stopped
            // with a negative position. A player that is not playing at position 0 or at the end
            // matches none of them and keeps the previous text and buttons.
            if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_PROGRESSIVE) {
                int pos = mPlayer.getCurrentPosition();
                int duration = mPlayer.getDuration();

                if (mPlayer.isPlaying() && !mPlayer.isBuffering()) {
                    mBufferInfo.setText(R.string.streamplayer_http_text_playing);
                    setButtonEnabled(mPauseButton, true);
                    setSeekerEnabled(true);

                    if (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                        setButtonEnabled(mFullScreenButton, true);
                    }

                    keepShowing(false);

                    mPrePos = pos;
                    mIsBuffering = false;
                } else if (mPlayer.isPlaying() && mPlayer.isBuffering()) {
                    mIsBuffering = true;
                    // Buffering text uses mBufferPercent as the format argument followed by "% ".
                    // Example: 45 gives the buffering string for 45 followed by "% ".
                    String text = mContext.getString(R.string.streamplayer_text_buffering, mBufferPercent)
                            + "% ";
                    mBufferInfo.setText(text);
                    setButtonEnabled(mPauseButton, false);
                    setSeekerEnabled(false);

                    if (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY)
                        setButtonEnabled(mFullScreenButton, true);

                    keepShowing(true);
                } else if (!mPlayer.isPlaying() && pos > 0 && pos < duration) {
                    mIsBuffering = false;
                    mBufferInfo.setText(R.string.streamplayer_http_text_pause);
                    setButtonEnabled(mPauseButton, true);
                    setSeekerEnabled(false);

                    if (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                        setButtonEnabled(mFullScreenButton, true);
                    }

                    keepShowing(false);
                } else if (!mPlayer.isPlaying() && pos < 0) {
                    mIsBuffering = false;
                    mBufferInfo.setText(R.string.streamplayer_text_stop);
                    setButtonEnabled(mPauseButton, false);
                    setSeekerEnabled(false);

                    if (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                        setButtonEnabled(mFullScreenButton, false);
                    }

                    keepShowing(false);
                }
            } else if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_ONDEMAND) {
                int pos = mPlayer.getCurrentPosition();
                // The target position is read for the stopped-mid-clip check further down.
                int target_pos = mPlayer.getTargetPosition();
                int duration = mPlayer.getDuration();
                int bufferPercent = mPlayer.getBufferPercentage();
                // The comparisons below use the bar position rather than the player's own
                // position.
                pos = mSeekbarCurrentPosition;

                if (mPlayer.isPlaying() && !mPlayer.isBuffering()) {
                    // Only a full buffer changes the playing text. If playback has progressed and
                    // the clip is completed, the stop text is shown. Below 100 percent, the
                    // previous text and buttons stay.
                    if ((mPrePos != -1) && mIsCompleted && bufferPercent == 100) {
                        String playingString = mContext.getString(R.string.streamplayer_text_stop);
                        playingString = playingString.concat(mPacketLossString);
                        mBufferInfo.setText(playingString);
                        setButtonEnabled(mPauseButton, true);
                        setSeekerEnabled(true);

                        if (mPlayer != null
                                && mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                            setButtonEnabled(mFullScreenButton, false);
                        } else {
                            setButtonEnabled(mFullScreenButton, true);
                        }
                        keepShowing(false);
                    } else if (bufferPercent == 100) {
                        String playingString = mContext.getString(R.string.streamplayer_text_playing);
                        playingString = playingString.concat(mPacketLossString);
                        mBufferInfo.setText(playingString);
                        setButtonEnabled(mPauseButton, true);
                        setSeekerEnabled(true);

                        if (mPlayer != null
                                && mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                            setButtonEnabled(mFullScreenButton, false);
                        } else {
                            setButtonEnabled(mFullScreenButton, true);
                        }

                        keepShowing(false);
                    } else if ((mPrePos != -1) && pos > mPrePos
                            && bufferPercent == 100) {
                        String playingString = mContext.getString(R.string.streamplayer_text_playing);
                        playingString = playingString.concat(mPacketLossString);
                        mBufferInfo.setText(playingString);
                        setButtonEnabled(mPauseButton, true);
                        setSeekerEnabled(true);

                        if (mPlayer != null
                                && mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                            setButtonEnabled(mFullScreenButton, false);
                        } else {
                            setButtonEnabled(mFullScreenButton, true);
                        }

                        keepShowing(false);
                    }

                    // Recorded on every playing poll so that later polls know playback has
                    // advanced.
                    mPrePos = pos;
                    mIsBuffering = false;
                } else {
                    if (mPlayer.isPlaying() && mPlayer.isBuffering()) {
                        mIsBuffering = true;
                        String text = "";

                        // A full buffer is shown as 99 while the player still reports buffering,
                        // so the text never claims completion mid-buffer.
                        if (bufferPercent == 100) {
                            bufferPercent = 99;
                        }

                        // Zero buffer with the position before the end shows connecting. Zero
                        // buffer at the end shows stop.
                        if (bufferPercent == 0 && (pos < duration)) {
                            text = mContext.getString(R.string.streamplayer_text_connecting);
                            setButtonEnabled(mPauseButton, false);
                            setSeekerEnabled(false);
                            setButtonEnabled(mFullScreenButton, true);
                            keepShowing(true);

                        } else if (bufferPercent == 0 && (pos == duration)) {
                            text = mContext.getString(R.string.streamplayer_text_stop);
                            setButtonEnabled(mPauseButton, false);
                            setSeekerEnabled(false);
                            setButtonEnabled(mFullScreenButton, false);
                            keepShowing(false);

                        } else {
                            text = mContext.getString(R.string.streamplayer_text_buffering, bufferPercent) + "% ";
                            setButtonEnabled(mPauseButton, false);
                            setSeekerEnabled(false);
                            setButtonEnabled(mFullScreenButton, true);
                            keepShowing(true);
                        }
                        mBufferInfo.setText(text);
                    } else if ((status == VideoPlayerControl.STATUS_STOPPED)
                            && (pos > 0) && (pos < duration)) {
                        // A stopped player between start and end shows the pause text only when
                        // its target position also lies inside the clip. Otherwise the text is
                        // left as it was.
                        if ((target_pos > 0) && (target_pos < duration)) {
                            mBufferInfo.setText(R.string.streamplayer_text_pause);
                            setButtonEnabled(mPauseButton, false);
                            setSeekerEnabled(false);
                            setButtonEnabled(mFullScreenButton, false);
                            keepShowing(false);
                        }
                    } else if (status == VideoPlayerControl.STATUS_COMPLETED
                            || status == VideoPlayerControl.STATUS_STOPPED
                            || status == VideoPlayerControl.STATUS_STOPPING) {

                        // Ended, stopped or stopping states disable every control. A stopped
                        // player mid-clip is caught by the branch above first.
                        mBufferInfo.setText(R.string.streamplayer_text_stop);
                        setButtonEnabled(mPauseButton, false);
                        setSeekerEnabled(false);
                        setButtonEnabled(mFullScreenButton, false);
                        keepShowing(false);
                    } else {
                        if (!mPlayer.isPlaying()) {
                            mIsBuffering = false;

                            // At the very start or end, the stop text is shown but the pause
                            // button stays enabled so playback can begin again.
                            if (pos == 0 || pos == duration) {
                                mBufferInfo.setText(R.string.streamplayer_text_stop);
                                setButtonEnabled(mPauseButton, true);
                                setSeekerEnabled(false);
                                setButtonEnabled(mFullScreenButton, false);
                                keepShowing(false);
                            } else {
                                // Between the ends, preparing reads as connecting with the
                                // controller kept up. Any other idle state reads as paused.
                                if (status == VideoPlayerControl.STATUS_PREPARING) {
                                    mBufferInfo.setText(R.string.streamplayer_text_connecting);
                                    setButtonEnabled(mPauseButton, false);
                                    setSeekerEnabled(false);
                                    setButtonEnabled(mFullScreenButton, true);
                                    keepShowing(true);
                                } else {
                                    mBufferInfo.setText(R.string.streamplayer_text_pause);
                                    setButtonEnabled(mPauseButton, true);
                                    setSeekerEnabled(false);
                                    setButtonEnabled(mFullScreenButton, true);
                                    keepShowing(false);
                                }
                            }
                        }
                    }

                    // In every non-playing on-demand branch, an audio-only clip ends with
                    // fullscreen disabled, overriding the choices above.
                    if (mPlayer != null && mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                        setButtonEnabled(mFullScreenButton, false);
                    }
                }
            }
        }
    }

    private void setSeekerEnabled(boolean enabled) {
        // Without a seek bar, neither the flag nor the view changes.
        if (mSeekBar != null) {
            mSeekBarEnable = enabled;
            mSeekBar.setEnabled(enabled);
        }
    }

    /**
     * Swaps each icon between its normal and disabled variant while keeping its shape: play stays
     * play, and fit stays fit. An icon that matches none of the fields is left as is. Enabling
     * fullscreen for an audio-only clip only drops focus and returns, leaving it disabled. The
     * fullscreen case reads mPlayer, so the player must be set.
     */
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button == null)
            return;
        if (enabled) {
            if (button == mFullScreenButton) {
                if (mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                    if (button.isFocusable()) {
                        button.setFocusable(false);
                    }

                    return;
                }

                if (button.getDrawable() == mIconFullScreen
                        || button.getDrawable() == mIconFullScreenDisabled
                        || button.getDrawable() == mIconFullScreenDown) {
                    button.setImageDrawable(mIconFullScreen);
                } else if (button.getDrawable() == mIconFitScreen
                        || button.getDrawable() == mIconFitScreenDisabled
                        || button.getDrawable() == mIconFitScreenDown) {
                    button.setImageDrawable(mIconFitScreen);
                }
            } else if (button == mPauseButton) {
                if (button.getDrawable() == mIconPlay
                        || button.getDrawable() == mIconPlayDisabled
                        || button.getDrawable() == mIconPlayDown) {
                    button.setImageDrawable(mIconPlay);
                } else if (button.getDrawable() == mIconPause
                        || button.getDrawable() == mIconPauseDisabled
                        || button.getDrawable() == mIconPauseDown) {
                    button.setImageDrawable(mIconPause);
                }
            }
        } else {
            if (button == mFullScreenButton) {
                // Disabling fullscreen for an audio-only clip keeps its current image.
                // updateScreenButtons sets that image.
                if (mPlayer.getClipType() != VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                    if (button.getDrawable() == mIconFullScreen
                            || button.getDrawable() == mIconFullScreenDisabled
                            || button.getDrawable() == mIconFullScreenDown) {
                        button.setImageDrawable(mIconFullScreenDisabled);
                    } else if (button.getDrawable() == mIconFitScreen
                            || button.getDrawable() == mIconFitScreenDisabled
                            || button.getDrawable() == mIconFitScreenDown) {
                        button.setImageDrawable(mIconFitScreenDisabled);
                    }
                }
            } else if (button == mPauseButton) {
                if (button.getDrawable() == mIconPlay
                        || button.getDrawable() == mIconPlayDisabled
                        || button.getDrawable() == mIconPlayDown) {
                    button.setImageDrawable(mIconPlayDisabled);
                } else if (button.getDrawable() == mIconPause
                        || button.getDrawable() == mIconPauseDisabled
                        || button.getDrawable() == mIconPauseDown) {
                    button.setImageDrawable(mIconPauseDisabled);
                }
            }
        }

        // Enabled and focusable change together, so a disabled button cannot hold D-pad focus.
        // Both are touched only when the state changes.
        if (button.isEnabled() != enabled) {
            button.setEnabled(enabled);
            button.setFocusable(enabled);
        }
    }

    public void showTopBar() {
        // Reveals the status panel for any protocol except file playback and restarts the
        // animation loop if it was stopped.
        if (mPanelStatus != null
                && mPlayer.getProtocal() != VideoPlayerControl.PROTOCAL_FILE) {
            mPanelStatus.setVisibility(View.VISIBLE);
        }

        if (mStopBufferAnimation) {
            mBufferAnimationHandler.removeMessages(0);
            mStopBufferAnimation = false;
            mBufferAnimationHandler.sendEmptyMessage(0);
        }
    }

    public void onCompleted() {
        // On completion the status panel is hidden and the animation and status polling stop.
        // mBufferAnimationHandler must already exist, so the view must be built first.
        LOG.I(TAG, getOneLineInfo());
        if (mPanelStatus != null) {
            mPanelStatus.setVisibility(View.INVISIBLE);
        }
        mBufferAnimationHandler.removeMessages(0);
        mStopBufferAnimation = true;
    }

    // ------------------------------------------------------------------- //
    // Observer events //
    // ------------------------------------------------------------------- //

    private void updateButtons() {
        // Refreshes panel visibility, then the play/pause icon, then the screen-mode icon. show
        // and the pause click both call it.
        updatePanel();
        updatePlayPauseButtons();
        updateScreenButtons();
    }

    @Override
    public void onVideoPlayerStatusChanged(int status) {
        // Stores the status for updatePlayPauseButtons, then hides the controller for stopped or
        // stopping.
        mVideoPlayerStatus = status;

        LOG.V(TAG, "onStatusChanged:" + status);

        echoPlayerStatus();

        // Stopped and stopping hide the controller.
        if ((status == VideoPlayerControl.STATUS_STOPPED)
                || (status == VideoPlayerControl.STATUS_STOPPING)) {
            hide();
        }

        if (status != VideoPlayerControl.STATUS_COMPLETED
                && status != VideoPlayerControl.STATUS_STOPPED
                && status != VideoPlayerControl.STATUS_STOPPING) {
            // Any active status clears completion, so a replayed clip stops pinning progress to
            // the end.
            mIsCompleted = false;

        }

        updatePanel();
        updatePlayPauseButtons();

        if (mBufferAnimationHandler != null) {
            // Active states, meaning anything but completed, stopped, stopping or paused, restart
            // the animation and polling loop. The removeMessages call first keeps a single tick
            // chain running.
            if (status != VideoPlayerControl.STATUS_COMPLETED
                    && status != VideoPlayerControl.STATUS_STOPPED
                    && status != VideoPlayerControl.STATUS_STOPPING
                    && status != VideoPlayerControl.STATUS_PAUSED) {
                mBufferAnimationHandler.removeMessages(0);
                mStopBufferAnimation = false;
                mBufferAnimationHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onVideoPlayerScreenChanged(int screenMode) {
        // Redraws the screen-mode icon and the seek bar after the player changes its screen mode.
        updateScreenButtons();
        // draw seek bar
        setProgress();
    }

    private void echoPlayerStatus() {
        // Logs the player's current status, not the value passed to onVideoPlayerStatusChanged.
        // Negative values are logged as error codes.
        if (mPlayer == null)
            return;

        int playerStatus = mPlayer.getStatus();

        if (playerStatus < 0) {
            LOG.I(TAG, "Status: ERROR:" + playerStatus);
        } else {
            switch (playerStatus) {
                case VideoPlayerControl.STATUS_STOPPED:
                    LOG.D(TAG, "Status: STOPPED");
                    break;
                case VideoPlayerControl.STATUS_COMPLETED:
                    LOG.D(TAG, "Status: COMPLETED");
                    break;
                case VideoPlayerControl.STATUS_STOPPING:
                    LOG.D(TAG, "Status: STOPPING");
                    break;
                case VideoPlayerControl.STATUS_PREPARING:
                    LOG.D(TAG, "Status: PREPARING");
                    break;
                case VideoPlayerControl.STATUS_BUFFERING:
                    LOG.D(TAG, "Status: BUFFERING");
                    break;
                case VideoPlayerControl.STATUS_PAUSED:
                    LOG.D(TAG, "Status: PAUSED");
                    break;
                case VideoPlayerControl.STATUS_PLAYING:
                    LOG.D(TAG, "Status: PLAYING");
                    break;
                case VideoPlayerControl.STATUS_SEEKING:
                    LOG.D(TAG, "Status: SEEKING");
                    break;
                case VideoPlayerControl.STATUS_GETTING_DURATION:
                    LOG.D(TAG, "Status: GETTING DURATION");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onVideoPlayerPrepared() {
        // After preparation, play/pause and seeking stay disabled until later status polls enable
        // them.
        if (mPlayer != null) {
            setButtonEnabled(mPauseButton, false);
            setSeekerEnabled(false);
        }
    }

    @Override
    public boolean onNotifyPacketLossed(boolean onoff) {
        LOG.D(TAG, "onNotifyPacketLossed: onoff " + onoff);

        // Video View Warning
        if (onoff) {
            mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
        } else {
            mPacketLossString = "";
        }

        if (mPacketLossString != "") {
            LOG.D(TAG, "onNotifyPacketLossed()");
        }

        if (mPlayer.isPlaying() && !mPlayer.isBuffering()) {
            if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_LIVE) {
                String playingString = mContext.getString(R.string.property_text_type_live);
                playingString = playingString.concat(mPacketLossString);
                mBufferInfo.setText(playingString);
            } else if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_ONDEMAND) {
                String playingString = mContext.getString(R.string.streamplayer_text_playing);
                playingString = playingString.concat(mPacketLossString);
                mBufferInfo.setText(playingString);
            }
        }

        return true;
    }

    @Override
    public void onNotifyPacketLossedToObserver(double audioLostRate,
            double videoLostRate) {
        boolean isShowWarning = false;

        if ((audioLostRate < 1)
                || (videoLostRate < 1)) {
            isShowWarning = true;
        } else if ((audioLostRate == 1) && (videoLostRate == 1)
                || (audioLostRate == 1) && (videoLostRate == -1)
                || (audioLostRate == -1) && (videoLostRate == 1)) {
            // means all channel are okay
            mPacketLossString = "";
        }

        // Video View Warning
        if (isShowWarning
                && mPlayer.isPlaying()
                && !mPlayer.isBuffering()
                && (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_LIVE
                || mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_ONDEMAND)) {

            // Both rates at 0 clear the suffix instead of warning.
            if (audioLostRate == 0 && videoLostRate == 0) {
                mPacketLossString = "";
            } else {
                // The default display width picks between the short generic text and the detailed
                // per-channel texts.
                WindowManager mgr = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);

                Display display = mgr.getDefaultDisplay();

                // Width of the screen
                int display_width = display.getWidth();

                // Both channels report. A width of 320 px or less always uses the generic
                // weak-signal text, and wider screens name the affected channel.
                if ((videoLostRate > -1) && (audioLostRate > -1)) {
                    if ((audioLostRate == 0) && (videoLostRate < 1)) {
                        if (display_width <= 320)
                            mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
                        else
                            mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_audio_no_video_signal);
                    } else if ((audioLostRate < 1)
                            && (videoLostRate == 0)) {
                        if (display_width <= 320)
                            mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
                        else
                            mPacketLossString = mContext.getString(R.string.VideoView_warning_text_no_audio_weak_video_signal);
                    } else if ((audioLostRate < 1)
                            && (videoLostRate < 1)) {
                        mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
                    }
                    // Audio Channel Out Only
                } else if ((videoLostRate > -1) && (audioLostRate == -1)) {
                    // Only video reports, since audio is -1. A rate of 0 or 1 clears the suffix,
                    // and a rate between them warns.
                    if (videoLostRate == 0) {
                        mPacketLossString = "";
                    } else if (videoLostRate < 1) {
                        mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
                    } else if (videoLostRate == 1) {
                        mPacketLossString = "";
                    }
                    // Video Channel Out Only
                } else if ((videoLostRate == -1) && (audioLostRate > -1)) {
                    // Only audio reports, since video is -1. The same rule applies: 0 or 1 clears,
                    // and values between them warn.
                    if (audioLostRate == 0) {
                        mPacketLossString = "";
                    } else if (audioLostRate < 1) {
                        mPacketLossString = mContext.getString(R.string.VideoView_warning_text_weak_signal);
                    } else if (audioLostRate == 1) {
                        mPacketLossString = "";
                    }
                }
            }

            if (mPacketLossString != "") {
                LOG.D(TAG, "onNotifyPacketLossedToObserver("
                        + audioLostRate + ", " + videoLostRate + " )");
            }

            // The rebuilt suffix is appended to the live or playing label right away.
            if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_LIVE) {
                String playingString = mContext.getString(R.string.property_text_type_live);
                playingString = playingString.concat(mPacketLossString);
                mBufferInfo.setText(playingString);
            } else if (mPlayer.getProtocal() == VideoPlayerControl.PROTOCAL_ONDEMAND) {
                String playingString = mContext.getString(R.string.streamplayer_text_playing);
                playingString = playingString.concat(mPacketLossString);
                mBufferInfo.setText(playingString);
            }
        }
    }

    // --------------------------------------------------------- //
    // Update buttons by the buffer status //
    // --------------------------------------------------------- //

    private void updatePlayPauseButtons() {

        // Picks the play/pause icon from the player state. Stopped, completed and error states are
        // checked first, then playing, then the paused status stored by the observer.
        if (mPlayer == null || mPauseButton == null) {
            return;
        }

        if (mPlayer.getStatus() == VideoPlayerControl.STATUS_STOPPED
                || mPlayer.getStatus() == VideoPlayerControl.STATUS_COMPLETED
                || mPlayer.errorExists()) {
            // Stopped shows play with seeking off. Completed or an error keeps seeking on, and
            // completed also disables the button with the play-disabled icon.
            if (mPlayer.getStatus() == VideoPlayerControl.STATUS_STOPPED) {
                mPauseButton.setImageDrawable(mIconPlay);
                setSeekerEnabled(false);
            } else {
                setSeekerEnabled(true);
            }

            if (mPlayer.getStatus() == VideoPlayerControl.STATUS_COMPLETED) {
                setButtonEnabled(mPauseButton, false);
                mPauseButton.setImageDrawable(mIconPlayDisabled);
            }
        } else if (mPlayer.isPlaying()) {

            // Without a known duration the play/pause button stays disabled
            if (mPlayer.getDuration() <= 0) {
                setButtonEnabled(mPauseButton, false);
                mPauseButton.setImageDrawable(mIconPlayDisabled);
            } else {
                mPauseButton.setImageDrawable(mIconPause);
            }
        } else if (mVideoPlayerStatus == VideoPlayerControl.STATUS_PAUSED) {
            mPauseButton.setImageDrawable(mIconPlay);
        } else {
            // Any other state, such as preparing or buffering, shows the play-disabled icon
            // without changing whether the button is enabled.
            mPauseButton.setImageDrawable(mIconPlayDisabled);
        }
    }

    private void updateScreenButtons() {
        if ((mPlayer != null) && (mFullScreenButton != null)) {
            // Only a visible full screen button is updated
            if (mFullScreenButton.getVisibility() != View.VISIBLE) {
                return;
            }

            // Audio-only clips get a disabled, unfocusable fullscreen button.
            if (mPlayer.getClipType() == VideoPlayerControl.CLIP_TYPE_AUDIO_ONLY) {
                setButtonEnabled(mFullScreenButton, false);
                mFullScreenButton.setFocusable(false);
                mFullScreenButton.setImageDrawable(mIconFullScreenDisabled);
                return;
            }

            mFullScreenButton.setFocusable(true);

            // The icon shows the mode a click switches to: ORIGINAL and FULL show the fit icon
            // because a click goes to FIT, and FIT shows the fullscreen icon.
            switch (mPlayer.getScreenMode()) {
                case VideoPlayerControl.SCREEN_ORIGINAL:
                    mFullScreenButton.setImageDrawable(mIconFitScreen);
                    break;
                case VideoPlayerControl.SCREEN_FIT:
                    mFullScreenButton.setImageDrawable(mIconFullScreen);
                    break;
                case VideoPlayerControl.SCREEN_FULL:
                    mFullScreenButton.setImageDrawable(mIconFitScreen);
                    break;
            }
        }
    }

    public void setVideoPlayerActivity(VideoPlayerActivity videoPlayer) {
        mVideoPlayerActivity = videoPlayer;
    }

    public VideoPlayerActivity getVideoPlayerActivity() {
        return mVideoPlayerActivity;
    }

    public void keepShowing(boolean keepShowing) {
        // Read by hide. While true, an automatic fade is postponed rather than detaching the
        // window.
        mKeepShowing = keepShowing;
    }

    public String getBufferInfoText() {
        // Needs the controller view built, since mBufferInfo is read without a null check.
        return mBufferInfo.getText().toString();
    }

    /**
     * Drives both the buffering animation and the status polling. Each tick shows the next of
     * eight frames, calls updateStatus and posts the next tick 500 ms later. It runs on the Looper
     * of the thread that creates it.
     */
    class BufferAnimationHandler extends Handler {

        /**
         * Index of the next frame. It wraps from 8 back to 0, so frames 0 to 7 repeat.
         */
        int baCount = 0;
        Drawable[] images = new Drawable[8];
        Drawable[] imagesLive = new Drawable[8];

        public BufferAnimationHandler(Context context) {
            loadDrawable(context.getResources());
        }

        private void loadDrawable(Resources res) {
            images[0] = res.getDrawable(R.drawable.progress_01);
            images[1] = res.getDrawable(R.drawable.progress_02);
            images[2] = res.getDrawable(R.drawable.progress_03);
            images[3] = res.getDrawable(R.drawable.progress_04);
            images[4] = res.getDrawable(R.drawable.progress_05);
            images[5] = res.getDrawable(R.drawable.progress_06);
            images[6] = res.getDrawable(R.drawable.progress_07);
            images[7] = res.getDrawable(R.drawable.progress_08);

            imagesLive[0] = res.getDrawable(R.drawable.live_01);
            imagesLive[1] = res.getDrawable(R.drawable.live_02);
            imagesLive[2] = res.getDrawable(R.drawable.live_03);
            imagesLive[3] = res.getDrawable(R.drawable.live_04);
            imagesLive[4] = res.getDrawable(R.drawable.live_05);
            imagesLive[5] = res.getDrawable(R.drawable.live_06);
            imagesLive[6] = res.getDrawable(R.drawable.live_07);
            imagesLive[7] = res.getDrawable(R.drawable.live_08);
        }

        @Override
        public void handleMessage(Message msg) {
            // A stopped loop drops the tick without rescheduling. Restarting needs the flag
            // cleared and a new message, as show and showTopBar do.
            if (mStopBufferAnimation) {
                return;
            }

            if (baCount >= 8) {
                baCount = 0;
            }

            // Set next animation progress image
            mBufferProgressImage.setImageDrawable(images[baCount]);

            baCount++;
            // Status text and button states are refreshed at the animation rate.
            updateStatus();

            // Resend the message after 500 ms if the player is NOT
            // stopped or paused
            if (mPlayer.getStatus() != VideoPlayerControl.STATUS_STOPPED
                    && mPlayer.getStatus() != VideoPlayerControl.STATUS_PAUSED
                    && !mPlayer.errorExists()) {
                // Ticks continue only while the player is not stopped, not paused and reports no
                // error. A later status change or show restarts them.
                sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Both attach and detach overrides only forward to the superclass.
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
