/*
 * Adapts a bitmap LruCache to DrawableCache, keying on the decimal string of the id and storing
 * bitmaps rather than drawables. Each get builds a new BitmapDrawable, so callers never share one
 * drawable object. The context is held weakly; once it is gone, getDrawable returns null even for
 * cached ids.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	
	private final LruCache cache;
	private WeakReference contextRef = null;
	
	public LruDrawableCache(Context ctx) {
		this.cache = new LruCache(ctx);
		contextRef = new WeakReference(ctx);
	}
	
	@Override
	public final Drawable getDrawable(final int id) {
		Bitmap bmp = this.cache.get(Integer.toString(id));
		Resources res = null;
		if (contextRef != null) {
			Context ctx = (Context)contextRef.get();
			if (ctx != null) {
				res = ctx.getResources();
			}
		}
		
		return (bmp != null && res != null) ? new BitmapDrawable(res, bmp) : null;
	}
	
	@Override
	public final void putDrawable(final int id, Drawable d) {
		Bitmap bmp = null;
		// A BitmapDrawable gives up its bitmap directly; any other drawable is drawn into a new
		// bitmap.
		if (d instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable)d).getBitmap();
		} else {
		    // create a canvas to draw the drawable into
		    int width = d.getIntrinsicWidth();
		    // Drawables with no intrinsic size report -1 and get a size of 1 instead; width -1 and
		    // height 48 give a 1x48 bitmap.
		    int widthOrDefault = (width > 0) ? width : 1;
		    int height = d.getIntrinsicHeight();
		    int heightOrDefault = (height > 0) ? height : 1;
		    
			bmp = Bitmap.createBitmap(widthOrDefault, heightOrDefault, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			// setBounds changes the drawable that was passed in, which stays sized to the bitmap
			// afterwards.
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
		}
		
		if (bmp != null) {
			this.cache.set(Integer.toString(id), bmp);
		}
	}
	
	@Override
	public final boolean containsDrawable(final int iconIndex) {
		return (this.cache.get(Integer.toString(iconIndex)) != null);
	}
}
