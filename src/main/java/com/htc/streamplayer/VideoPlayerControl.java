package com.htc.streamplayer;

import android.net.Uri;

/**
 * Playback control interface of the video player.
 */
public interface VideoPlayerControl {	
	
	
	/**
	 * Protocol codes returned by getProtocal(). The value 1 is not assigned.
	 */
	public static final int PROTOCAL_UNKNOWN = -1;
	public static final int PROTOCAL_FILE = 0;
	public static final int PROTOCAL_ONDEMAND = 2;
	public static final int PROTOCAL_PROGRESSIVE = 3;
	public static final int PROTOCAL_LIVE = 4;
	
	/**
	 * Status codes returned by getStatus(). The value 9 is not assigned.
	 */
	public static final int STATUS_STOPPED = 0;
	public static final int STATUS_COMPLETED = 1;
	public static final int STATUS_STOPPING = 2;
	public static final int STATUS_PREPARING = 3;
	public static final int STATUS_PREPARED = 4;
	public static final int STATUS_CONNECTING = 5;
	public static final int STATUS_BUFFERING = 6;
	public static final int STATUS_PAUSED = 7;
	public static final int STATUS_PLAYING = 8;
	public static final int STATUS_SEEKING = 10;
	public static final int STATUS_GETTING_DURATION = 11;
	
	/**
	 * Error statuses are negative, so they never collide with the non-negative states above.
	 */
	public static final int STATUS_ERROR_URI_NULL = -1;
	public static final int STATUS_ERROR_SURFACE_NULL = -2;
	public static final int STATUS_ERROR_IO = -3;
	public static final int STATUS_ERROR_ILLEGALARGUMENT = -4;
	public static final int STATUS_ERROR_NETWORK_DISCONNECT = -5;
	
	/**
	 * Clip types returned by getClipType(). CLIP_TYPE_UNKNOWN is -1, the same as PROTOCAL_UNKNOWN
	 * and STATUS_ERROR_URI_NULL, so a bare -1 only has meaning with its getter.
	 */
	public static final int CLIP_TYPE_UNKNOWN = -1;
	public static final int CLIP_TYPE_AUDIO_ONLY = 0;
	public static final int CLIP_TYPE_VIDEOAUDIO = 1;
	public static final int CLIP_TYPE_VIDEO_ONLY = 2;
	
	
	/*********************************************************************
	 * Screen mode of the player control
	 *******************************************************************/
	/** Screen modes passed to {@link #switchScreen(int)}.
	 * <p>{@link #SCREEN_ORIGINAL}: original video size</p>
	 * <p>{@link #SCREEN_FIT}: fit the video to screen size</p>
	 * <p>{@link #SCREEN_FULL}: fill the parent layout</p> */
	int SCREEN_ORIGINAL = 0;
	/**
	 * The values run 0 to 2 in order, from original size to filling the parent.
	 */
	int SCREEN_FIT = 1;
	int SCREEN_FULL = 2;
	
	//return the current media player screen mode  
	int getScreenMode();
	//set screen mode
	boolean switchScreen(int type);
	
	
	
	/*********************************************************************
	 * Media playback
	 *******************************************************************/
	/** use to pause the media.
	 * @param waitTime wait time of the pause. */
	void pause(int waitTime);
	
	/** make the media player pause; */
	void pause();
	
	/** make the media play */
	void start();
	
	/** make the media player stop */
	void stop();
	
	/** unlock the media */
	void unLock();
	
	/**
	 * @return playing status of the media.
	 */
	boolean isPlaying();
	
	
	/**
	 * 
	 * @return the current playing time of the media.
	 */
	int getCurrentPosition();
	
	/**
	 * 
	 * @param msec
	 * The play position will move to this <code>msec</code>
	 */
	void seekTo(int msec);
	
	
	/**
	 * 
	 * @return the duration of the media
	 */
	int getDuration();

	/**
	 * @return the buffer percentage of media.
	 */
	int getBufferPercentage();
	
	/** reset the buffer percentage */
	void resetBufferPercentage();
	/*********************************************************************
	 * The following functions interfered with the state of video player
	 *******************************************************************/
	//return the current state of video player control
	int getStatus();
	
	//use to check whether the current state is preloaded the media or not.
	boolean isPrepared();
	
	//use to check the current state is seek
	boolean isSeeking();
	
	boolean isBuffering();
	
	//return the current protocol
	int getProtocal();	
	
	int getTargetPosition();
	
	boolean isBusy();
	
	void addObserver(VideoPlayerObserver vpob);

	
	boolean errorExists();

	void setDestroyed(boolean bool);
	
	boolean isDestroyed();
	
	int getClipType();
	
	void setUri(Uri uri);
	
}
