/*
 * Sends each touch to a TouchHandler first and to the GestureDetector only while no pinch is in
 * progress. When a finger lifts, the zoom is pulled back within 1 and getMaxZoom. The scale field
 * holds the last settled zoom and is updated only outside a pinch, and computeZoom keeps its
 * stepping direction in zoomDirection between calls.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Image view that adds pinch zoom through a TouchHandler and taps or scrolls through a
 * GestureDetector.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    
    /**
     * The settled zoom, read by subclasses such as the view-pager variant to decide on scrolling.
     */
    protected float scale;
    protected int touchSlop;
    protected boolean touchDown;
    protected ScaleCallback touchListener;
    TouchHandler scaleDetector;
    
    public ImageViewTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * Set to 1 by init, flipped by computeZoom.
     */
    protected int zoomDirection;
    protected float zoomStep;
    
    //Steps the zoom up until the next step would exceed maxZoom, then goes back to 1.
    protected final float computeZoom(float minZoom, float maxZoom)
    {
        // With minZoom 1, step 1 and max 4: 1+2 ≤ 4 gives 2. With minZoom 3, 3+2 > 4 returns 4 and
        // sets direction to -1, so the next call returns 1.
        float result;
        
        if (zoomDirection == 1)
            if ((minZoom + zoomStep*2F) <= maxZoom)
                result = minZoom + zoomStep;
            else
            {
                zoomDirection = -1;
                result = maxZoom;
            }
        else
        {
            zoomDirection = 1;
            result = 1F;
        }
        return result;
    }
    
    @Override
    protected final void init()
    {
        // The listeners must exist before the detectors that hold them are built.
        super.init();
        
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener(this);
        touchListener = new ImageScaleListener(this);
        
        Context context = getContext();
        ScaleCallback listener = touchListener;
        TouchHandler detector;
        
        // Platform levels below 8 get a PanTouchHandler, and later ones get a ScaleTouchHandler.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
            detector = new PanTouchHandler(context);
        else
            detector = new ScaleTouchHandler(context);
        
        detector.listener = listener;
        scaleDetector = detector;
        
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        else
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        
        scale = 1F;
        zoomDirection = 1;
    }
    
    @Override
    protected final void onScaleChanged(float scale)
    {
        super.onScaleChanged(scale);
        // Mid-pinch values are skipped, and the release branch of onTouchEvent records the final
        // scale.
        if (!scaleDetector.isInProgress()) this.scale = scale;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The scale handler sees every event, so a pinch starting after a single-finger gesture is
        // still detected.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                touchDown = false;
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // A pinch has ended here, so its scale is settled.
                scale = getScale();
                if (getScale() < 1F)
                {
                    // A pinch below 1 snaps back to 1, and one past getMaxZoom is pulled back to
                    // the maximum.
                    zoomTo(1F, 50F);
                }
                if (getScale() > getMaxZoom())
                {
                    zoomTo(getMaxZoom(), 500F);
                }
                break;
            }
        }
        
        // Returning true consumes every event, so this view keeps receiving the rest of each
        // gesture.
        return true;
    }
}
