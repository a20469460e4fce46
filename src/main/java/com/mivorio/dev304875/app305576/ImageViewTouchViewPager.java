/*
 * Tells a parent pager whether the image can still scroll horizontally. At a settled scale of 1 or
 * below, or with a bitmap narrower than the view, it returns false so the pager takes the swipe.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewTouchViewPager
extends ImageViewTouch
{
    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean canScrollHorizontally (int direction)
    {
        boolean flag = false;
        
        if (scale <= 1)
            return flag;
        
        int viewWidth = getWidth();
        RectF bitmapRect = getBitmapRect();
        
        
        if (bitmapRect.width() < viewWidth)
        {
            return flag;
        }
        
        // The left field carries the requested direction as a scroll amount for updateRect to
        // adjust.
        RectF accLeftEdge = new RectF(direction, 0, 0, 0);
        
        ZoomEdge zoomEdge = ZoomEdge.NONE;
        if (direction < 0)
            zoomEdge = ZoomEdge.RIGHT;
        else if (direction > 0)
            zoomEdge = ZoomEdge.LEFT;
        
        //Let the base view adjust the requested scroll against the bitmap bounds.
        updateRect(bitmapRect, accLeftEdge);
        
        // An amount cut to 0 for a nonzero direction means the image already touches that edge.
        // Direction 0 always yields true.
        if (accLeftEdge.left == 0 && zoomEdge != ZoomEdge.NONE)
        {
            flag = false;
        }
        else
            flag = true;
        
        return flag;
    }
}
