/*
 * Callbacks a video player uses to report status, screen mode, preparation and packet loss to its
 * observer.
 */
package com.htc.streamplayer;

public interface VideoPlayerObserver {
	void onVideoPlayerStatusChanged(int status);
	void onVideoPlayerScreenChanged(int mode);
	void onVideoPlayerPrepared();    
    boolean onNotifyPacketLossed(boolean onoff);
    void onNotifyPacketLossedToObserver(double audioLostRate, double videoLostRate);
}
