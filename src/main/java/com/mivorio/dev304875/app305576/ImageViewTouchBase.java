package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its bitmap through a base matrix, which fits it centred into the view, and a zoom and pan
 * matrix on top of it (scale 1 = fitted).
 */
public class ImageViewTouchBase extends ImageView
{
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    protected final RotatedBitmapSizer bitmapSizer = new RotatedBitmapSizer();
    private float maxZoom = 1F;
    
    public ImageViewTouchBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    protected void init()
    {
        setScaleType(ScaleType.MATRIX);
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        bitmapSizer.setBitmap(bitmap);
        fit();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            fit();
    }
    
    // Fits the rotated bitmap into the view and resets zoom and pan.
    private void fit()
    {
        RotatedBitmapSizer b = bitmapSizer;
        float width = getWidth();
        float height = getHeight();
        if (b.bitmap == null || width == 0 || height == 0)
            return;
        float fit = Math.min(width / b.rotatedWidth, height / b.rotatedHeight);
        baseMatrix.setTranslate(-b.width / 2F, -b.height / 2F);
        baseMatrix.postRotate(b.rotation);
        baseMatrix.postScale(fit, fit);
        baseMatrix.postTranslate(width / 2F, height / 2F);
        // Up to four screen pixels per bitmap pixel.
        maxZoom = Math.max(1F, 4F / fit);
        suppMatrix.reset();
        applyMatrix();
    }
    
    // Centres the image on an axis where it is smaller than the view, else keeps it covering the
    // view, then shows it.
    private void applyMatrix()
    {
        RectF rect = getBitmapRect();
        suppMatrix.postTranslate(settle(rect.left, rect.right, getWidth()), settle(rect.top, rect.bottom, getHeight()));
        setImageMatrix(compose());
        onScaleChanged(getScale());
    }
    
    private static float settle(float start, float end, float size)
    {
        if (end - start < size)
            return (size - start - end) / 2F;
        return start > 0 ? -start : end < size ? size - end : 0F;
    }
    
    private Matrix compose()
    {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }
    
    protected void onScaleChanged(float scale)
    {
    }
    
    public float getScale()
    {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
    
    public float getMaxZoom()
    {
        return maxZoom;
    }
    
    protected RectF getBitmapRect()
    {
        RectF rect = new RectF(0F, 0F, bitmapSizer.width, bitmapSizer.height);
        compose().mapRect(rect);
        return rect;
    }
    
    // Clamps a requested scroll (left > 0 shows more of the right side) so the image keeps
    // covering the view: left or top becomes 0 where the image fits or its edge is reached.
    protected void updateRect(RectF bitmapRect, RectF scrollRect)
    {
        scrollRect.left = clamp(scrollRect.left, bitmapRect.left, bitmapRect.right - getWidth());
        scrollRect.top = clamp(scrollRect.top, bitmapRect.top, bitmapRect.bottom - getHeight());
    }
    
    // Whole pixels only, so an edge reached up to rounding counts as reached.
    private static float clamp(float scroll, float start, float over)
    {
        return over < start ? 0F : Math.max((int) start, Math.min(scroll, (int) over));
    }
    
    protected void scrollBy(float x, float y)
    {
        RectF scroll = new RectF(x, y, 0F, 0F);
        updateRect(getBitmapRect(), scroll);
        suppMatrix.postTranslate(-scroll.left, -scroll.top);
        applyMatrix();
    }
    
    protected void zoomTo(float scale, float centerX, float centerY)
    {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        applyMatrix();
    }
    
    // Animates the zoom about the view's centre over durationMs.
    protected void zoomTo(final float scale, final float durationMs)
    {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        post(new Runnable()
        {
            @Override
            public void run()
            {
                float t = Math.min(1F, (SystemClock.uptimeMillis() - start) / durationMs);
                zoomTo(from + (scale - from) * t, getWidth() / 2F, getHeight() / 2F);
                if (t < 1F)
                    postDelayed(this, 16);
            }
        });
    }
}
