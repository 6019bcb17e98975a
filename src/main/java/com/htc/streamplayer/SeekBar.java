/*
 * A custom seek bar view that draws a track, a played fill, a buffered glow, end caps and a
 * draggable thumb, all sized from drawable intrinsic sizes in the constructor. setProgress and
 * setSecondaryProgress turn values on a 0..mMax scale into pixel offsets across the thumb's travel
 * (mMesureWidth) and move the drawable bounds. onDraw then paints the drawables at those bounds.
 * Touch input goes through onTouchEvent, which only acts after setEnabled(true). Drags write
 * mProgress through setProgress and report to the OnSeekBarChangeListener.
 */
package com.htc.streamplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The main class to achieve video player seek bar.<br>
 * This class uses seeker_bg, seeker_current and seeker_buffered drawable resource.<br>
 */

public class SeekBar extends View {
	/**
	 * Start position
	 * 人物邊界start
	 * */
	private int mStartLeft = 0;
	private int mStartTop = 0;
	// 為了頭像五鬼 top要多加2 否則會被切到 不知道為何~~~
	private int top = 2;
	Paint mShadow =new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable  mDrawBg,mDrawThumb,mDrawPlayed,mDrawPlayedHead,mDrawPlayedTail,mDrawGlow ;
	/**
	 * 圖片各部分attribute
	 */
	private int mWidth, mHeight ,mThumbWidth,mThumbHeight,mMesureWidth,mHeadWidth,mHeadHeight,mTailWidth ;
	/**
	 * Starts at -1 so onDraw skips the glow and tail until a positive progress is set. mMax is the
	 * divisor in every progress-to-pixel conversion.
	 */
	private int mProgress = -1,mMax = 1000 ;
	/**
	 * 能讓人物移動的區間
	 * */
	private Rect mBound = new Rect(0, 0, 0, 0);
	/**
	 * 是否有enabled
	 * */
	private boolean mEnabled,mIsShowTail;
	/**
	 * Optional. Every callback site checks for null, so no listener means touches still move the
	 * thumb but report nothing.
	 */
	private OnSeekBarChangeListener mListener;
	/**
	 * 開始時slider 不能為0  有人物而已
	 * */
	int mX = 0;
	
	public SeekBar (Context context) {
		this(context, null);
	}

	public SeekBar (Context context, AttributeSet attrs) {
		this (context, attrs, android.R.attr.seekBarStyle);
		
	}
	
	public SeekBar (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			setFocusable(true);
	        setFocusableInTouchMode(true);
			mShadow.setColor(Color.argb(60, 0, 0, 0));
            mDrawBg = context.getResources().getDrawable(R.drawable.seeker_bg);
            mDrawThumb = context.getResources().getDrawable(R.drawable.seeker_current);
            mDrawPlayed = context.getResources().getDrawable(R.drawable.seeker_played);
            mDrawPlayedHead = context.getResources().getDrawable(R.drawable.seeker_played_1);
            mDrawPlayedTail = context.getResources().getDrawable(R.drawable.seeker_played_2);
            mDrawGlow = context.getResources().getDrawable(R.drawable.seeker_buffered);
	        mWidth = mDrawBg.getIntrinsicWidth();
	        WindowManager mgr =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = mgr.getDefaultDisplay();
	        int display_width =display.getWidth();
	        // 因為是舊圖用的~~~現在固定一下長度
	        if(display_width==320){
	        	 // On a 320-pixel-wide display the bar is fixed at 220 pixels instead of the
	        	 // drawable's own width. All bounds and the thumb travel below are derived from
	        	 // mWidth.
	        	 mWidth = 220;
	        }
	       
	        mHeight = mDrawBg.getIntrinsicHeight();
	        mThumbWidth =  mDrawThumb.getIntrinsicWidth();
	        mThumbHeight =  mDrawThumb.getIntrinsicHeight();
	        mStartLeft = 7;
	        // Thumb travel in pixels. For example, a 240-wide track and a 40-wide thumb leave 200
	        // pixels for the thumb's left edge to move.
	        mMesureWidth = mWidth-mThumbWidth ;
	        // Centres the track on the thumb and adds the same offset as the thumb. A 30-high
	        // thumb and a 10-high track give 15-5+2 = 12.
	        mStartTop = 0+(mThumbHeight/2-mHeight/2)+top;
	        mHeadWidth =   mDrawPlayedHead.getIntrinsicWidth();
	        mHeadHeight =   mDrawPlayedHead.getIntrinsicHeight();
	        mTailWidth =  mDrawPlayedTail.getIntrinsicWidth();
	        /*bg*/
	        mDrawBg.setBounds(mStartLeft, mStartTop, mStartLeft+mWidth, mHeight+mStartTop);
	        // At zero progress the played fill runs from the head cap to a third of the way into
	        // the thumb. setProgress keeps that third when it moves the right edge.
	        mDrawPlayed.setBounds(mStartLeft+mHeadWidth, mStartTop, mStartLeft+mHeadWidth+(mThumbWidth/3), mHeight+mStartTop);
	        mDrawPlayedHead.setBounds(mStartLeft, mStartTop, mStartLeft+mHeadWidth, mHeadHeight+mStartTop);
	        mDrawPlayedTail.setBounds(mStartLeft+mWidth-mTailWidth, mStartTop, mStartLeft+mWidth, mHeadHeight+mStartTop);
	        // The thumb is placed from top, not mStartTop, so it stands taller than the track it
	        // is centred on.
	        mDrawThumb.setBounds(mStartLeft, top, mStartLeft+mThumbWidth, top+mThumbHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (mEnabled) {
        	// Hit box is the thumb's current bounds grown by 5 pixels on each side, rebuilt on
        	// every event because the thumb moves.
        	Rect seekbarBound=mDrawThumb.getBounds();
    		mBound.left = seekbarBound.left-5;
        	mBound.right = seekbarBound.right+5;
        	mBound.top = seekbarBound.top-5;
        	mBound.bottom = seekbarBound.bottom+5;
        	
            int x = (int)event.getX();
            int y = (int)event.getY();
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
            	// Only the down event is tested against the hit box. Move updates progress
            	// wherever the finger is, and up always reports stop.
            	if (mBound.contains(x, y) && mListener != null) {
                    mListener.onStartTrackingTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            	// Maps the touch x to progress. With mStartLeft 7, travel 200 and mMax 1000, x=107
            	// gives 500. Both ends are clamped, to 0..mMax.
            	mProgress = (int)((double)(x-mStartLeft)*mMax/mMesureWidth);
            	if (mProgress < 0) {
            		mProgress = 0;
            	}
            	if (mProgress > mMax) {
            		mProgress = mMax;
            	}
            	// setProgress moves the thumb and fill and repaints. The listener is then told the
            	// change came from the user.
            	setProgress(mProgress);
                if (mListener != null) {
                    mListener.onProgressChanged(mProgress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onStopTrackingTouch();
                }
                break;
            default:
                break;
            }
        }
        
        // Returning true keeps move and up events coming to this view, even when it is disabled
        // and ignores them.
        return true;
	}

	/**
	 * Nothing is redrawn here. The new scale takes effect on the next setProgress or
	 * setSecondaryProgress call.
	 */
	public void setMax(int max){
		mMax = max;
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Only records the flag that onTouchEvent checks. Touches do nothing until this is called
		// with true.
		mEnabled =enabled;
	}
	
	public void setProgress(int progress){
		mProgress = progress;
		 // With mMax 1000 and a travel of 200, progress 250 gives x = 50, clamped to 0..travel.
		 int x = (int)(((double)mProgress/mMax)*mMesureWidth);
         if(x<0)x=0;
         if(x>=mMesureWidth)x=mMesureWidth;
          mX = x;
         mDrawThumb.setBounds(mStartLeft+x, top, mStartLeft+x+mThumbWidth, top+mThumbHeight);
         // The fill's right edge tracks the thumb, ending a third of the thumb width past its left
         // edge.
         mDrawPlayed.setBounds(mStartLeft+mHeadWidth, mStartTop, mStartLeft+x+(mThumbWidth/3), mStartTop+mHeight);
		 invalidate();
	}
	
	public void setSecondaryProgress(int secondaryProgress) {
		 // Same scale as progress. With mMax 1000 and a travel of 200, 500 gives x = 100.
		 int x = (int)(((double)secondaryProgress/mMax)*mMesureWidth);
		 if(x<=0){
			 x=0;
		 }
         
         if(x>=mMesureWidth){
        	 // At full buffer x goes 2 pixels past the travel and the tail cap is turned on for
        	 // onDraw.
        	 x=mMesureWidth+2;
        	 mIsShowTail = true;
         }
         else{
        	 mIsShowTail =false; 
         }
          int right =mStartLeft+x+mThumbWidth-2;
         // The glow never extends over the tail cap's area at the track's right end.
         if(right>=(mStartLeft+mWidth-mTailWidth)){
        	 right =(mStartLeft+mWidth-mTailWidth);
         }
         mDrawGlow.setBounds(mStartLeft+mHeadWidth, mStartTop, right, mStartTop+mHeight-2);
		 invalidate();
    }
	
	@Override 
    protected void onDraw(Canvas canvas) {
        // Later draws cover earlier ones, so the thumb sits above the fill and the fill above the
        // glow.
        mDrawBg.draw(canvas);
        // The glow is drawn only once progress is above zero, with the tail cap at full buffer.
        if(mProgress>0){
        	mDrawGlow.draw(canvas);
        	if(mIsShowTail)
        		mDrawPlayedTail.draw(canvas);
        }
        mDrawPlayed.draw(canvas);
        mDrawPlayedHead.draw(canvas);
        mDrawThumb.draw(canvas);
		
    }
	
	public void setOnSeekBarChangeListener (OnSeekBarChangeListener listener) {
	       mListener = listener;
	}

}
