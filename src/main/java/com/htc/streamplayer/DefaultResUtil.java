/*
 * Supplies the images and sizes used to draw a seek bar and its control buttons, all taken from
 * this package's resources. Every drawable getter calls Resources.getDrawable again on each call,
 * with no caching. The two-state icon getters choose the enabled or the disabled image by their
 * flag. Sizes are fixed numbers, except the width, which is derived from the screen and the
 * background image.
 */
package com.htc.streamplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

public class DefaultResUtil {

    public static Drawable getSeekBarBg(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_bg);
    }

    public static Drawable getSeekBarThumb(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_current);
    }

    public static Drawable getSeekBarPlayed(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_played);
    }

    public static Drawable getSeekBarGrow(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_buffered);
    }

    /**
     * The head part of the played progress.
     */
    public static Drawable getSeekBarHead(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_played_1);
    }

    /**
     * The end part of the played progress.
     */
    public static Drawable getSeekBarTail(Context context) {
        return context.getResources().getDrawable(R.drawable.seeker_played_2);
    }

    public static Drawable getSeekBarPlay(Context context, boolean isEnable) {
        if (isEnable) {
            return context.getResources().getDrawable(R.drawable.icon_play);
        } else {
            return context.getResources().getDrawable(R.drawable.icon_play_dis);
        }
    }

    public static Drawable getSeekBarPause(Context context, boolean isEnable) {
        if (isEnable) {
            return context.getResources().getDrawable(R.drawable.icon_pause);
        } else {
            return context.getResources().getDrawable(R.drawable.icon_pause_dis);
        }
    }

    public static Drawable getSeekBarFullScreen(Context context, boolean isEnable) {
        if (isEnable) {
            return context.getResources().getDrawable(R.drawable.icon_fullscreen);
        } else {
            return context.getResources().getDrawable(R.drawable.icon_fullscreen_dis);
        }
    }

    public static Drawable getSeekBarFitScreen(Context context, boolean isEnable) {
        if (isEnable) {
            return context.getResources().getDrawable(R.drawable.icon_fit);
        } else {
            return context.getResources().getDrawable(R.drawable.icon_fit_dis);
        }
    }

    public static Drawable getSeekBarSoundEffect(Context context, int effectId, boolean isEnable) {
        return null;
    }

    /**
     * A default display exactly 320 pixels wide gets a fixed width of 220. Any other width, say
     * 480, falls back to the background drawable's intrinsic width, so the bar is as wide as that
     * image. A drawable with no intrinsic width would give -1 here.
     */
    public static int getSeekBarWidth(Context context) {
        int width = 0;
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        int display_width = display.getWidth();
        if (display_width == 320) {
            width = 220;
        } else {
            Drawable mDrawBg = DefaultResUtil.getSeekBarBg(context);
            width = mDrawBg.getIntrinsicWidth();
        }
        return width;
    }

    /**
     * A fixed offset that ignores the context argument, so every device gets the same left value.
     */
    public static int getSeekBarLeft(Context context) {
        return 7;
    }

    /**
     * Also fixed, like the left offset, whatever the display.
     */
    public static int getSeekBarTop(Context context) {
        return 2;
    }

}
