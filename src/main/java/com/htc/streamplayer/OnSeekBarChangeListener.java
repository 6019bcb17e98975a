/*
 * Callback interface for progress changes and the start and stop of touch tracking.
 */
package com.htc.streamplayer;

public interface OnSeekBarChangeListener {
    void onProgressChanged(int progress, boolean fromUser);

    void onStartTrackingTouch();

    void onStopTrackingTouch();
}
