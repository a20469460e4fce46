/*
 * Sets the dashboard grid's column count once, after a layout pass has given the grid a real
 * width.
 */
package com.mivorio.dev304875.app305576;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class DashboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MivorioDashboardActivity activity;
	
	DashboardLayoutListener(final MivorioDashboardActivity act) {
		this.activity = act;
	}
	
    @Override
    public final void onGlobalLayout() {
        final GridView gv = (GridView)activity.findViewById(R.id.gridview);
        if (gv != null) {
        	
            // Removing itself first makes this run only once, even though setNumColumns starts
            // another layout.
            gv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            
            // A width over 1000 pixels gets 3 columns: 1080 gives 3, and 720 gives 2.
            if (gv.getWidth() > 1000) {
            	gv.setNumColumns(3);
            } else {
            	gv.setNumColumns(2);
            }
        }
    }
}
