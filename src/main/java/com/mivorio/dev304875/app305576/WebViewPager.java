package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager meant to host WebView pages.
 * 
 * An ExtendedWebView page is asked whether it can scroll horizontally before the pager flips pages.
 */
public class WebViewPager extends ViewPager 
{

	public WebViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

    /**
     * Lets ExtendedWebView pages handle horizontal scrolling themselves; any other view falls back
     * on the default check.
     * 
     * @param v           The view to check.
     * @param checkV      Passed on to the default check.
     * @param dx          The horizontal motion; the web view is asked with the opposite sign.
     * @param x           Passed on to the default check.
     * @param y           Passed on to the default check.
     */
    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
    {
        if(v instanceof ExtendedWebView) 
        {
        	// While the web view can still scroll in that direction, true keeps the pager from
        	// turning the page. Only at the web view's edge does the swipe flip pages.
        	return ((ExtendedWebView)v).canScrollBy(-dx);
        } else 
        {
            // The default check recurses into child views through this same method. An
            // ExtendedWebView nested inside a container still reaches the branch above.
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
