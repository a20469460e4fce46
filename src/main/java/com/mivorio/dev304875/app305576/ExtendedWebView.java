package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells WebViewPager whether its page can still scroll horizontally.
 */
public class ExtendedWebView extends WebView
{
    public ExtendedWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean canScrollBy(int dx)
    {
        return canScrollHorizontally(dx);
    }
}
