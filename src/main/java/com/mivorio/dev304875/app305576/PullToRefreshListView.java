/*
 * Adds a pull-to-refresh header to a ListView by watching touch events. A drag that starts with
 * the first row visible pads the header by half the finger travel. Releasing past a density-scaled
 * threshold switches to the loading state and calls the listener. Further pulls are ignored until
 * onRefreshComplete returns the header to its collapsed idle state.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with one header row that shows the pull, release and loading states. Pulling down from
 * the top and releasing past the threshold shows loading and calls the OnDoneListener once.
 */
public class PullToRefreshListView extends ListView
{
    private final LinearLayout header;
    private final ProgressBar progress;
    private final TextView label;
    private final int threshold;
    private OnDoneListener listener;
    private boolean refreshing = false;
    private float startY = -1;
    private int pull = 0;

    public PullToRefreshListView(Context context)
    {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This is 60 dp in pixels; at density 2 it is 120 px, so the finger must travel more than
        // 240 px because the pull is half the travel.
        threshold = (int)(60 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        label = new TextView(context);
        header.addView(progress);
        header.addView(label);
        // The header is not selectable, so it takes no list clicks.
        addHeaderView(header, null, false);
        showState(false, 0);
    }

    public ListView getRefreshableView()
    {
        return this;
    }

    public void setOnRefreshListener(OnDoneListener listener)
    {
        this.listener = listener;
    }

    /** Shows the loading state without calling the listener. */
    public void setRefreshing()
    {
        refreshing = true;
        showState(true, 0);
    }

    public void onRefreshComplete()
    {
        refreshing = false;
        showState(false, 0);
    }

    private void showState(boolean loading, int pullDistance)
    {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The label hides only when idle with no pull, which together with zero padding collapses
        // the header.
        label.setVisibility(loading || pullDistance > 0 ? View.VISIBLE : View.GONE);
        label.setText(loading ? R.string.pull_to_refresh_refreshing_label
                : pullDistance > threshold ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
        header.setPadding(0, pullDistance, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A drag counts only when it begins with the header row at the top; -1 turns off the
            // move handling.
            startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if(startY >= 0 && !refreshing)
            {
                // Dragging upward clamps to 0 rather than giving a negative padding.
                pull = Math.max(0, (int)(event.getY() - startY) / 2);
                showState(false, pull);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // ACTION_CANCEL also starts a refresh when past the threshold. setRefreshing runs
            // before the listener, so a second release does nothing until onRefreshComplete.
            if(!refreshing && pull > threshold && listener != null)
            {
                setRefreshing();
                listener.onDone();
            } else if(!refreshing)
            {
                showState(false, 0);
            }
            startY = -1;
            pull = 0;
            break;
        }
        // Every event still reaches ListView, so the list scrolls as usual.
        return super.onTouchEvent(event);
    }
}
