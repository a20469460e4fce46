/*
 * Shows the app's sections as a grid of tiles built from parallel resource arrays, and opens the
 * matching activity when a tile is tapped. Tile icons load on a separate thread: each getView
 * queues an IconRequest on the iconLoader and makes sure its worker thread is running. The worker
 * object is the lock held around the queue, the thread, and the icon reload and recycle steps.
 * Analytics and ad helpers are hooked into create, start, stop and destroy.
 */
package com.mivorio.dev304875.app305576;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher: a grid of the app's sections. A tap opens the section at the same index of
 * activity_classes, activity_titles and activity_icons.
 */
public class MivorioDashboardActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

	IconLoader iconLoader;
	String[] titles;
	String[] classes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		AnalyticsTracker.initialize(this);
		ActionBarHelper.setHomeEnabled(getSupportActionBar(), false);

		// Both arrays are indexed by grid position, so they must have the same length and order;
		// titles alone sets the tile count.
		titles = getResources().getStringArray(R.array.activity_titles);
		classes = getResources().getStringArray(R.array.activity_classes);
		GridView gv = (GridView) findViewById(R.id.gridview);
		gv.getViewTreeObserver().addOnGlobalLayoutListener(new DashboardLayoutListener(this));
		iconLoader = new IconLoader(new LruDrawableCache(this), this);
		gv.setAdapter(new TileAdapter());
		gv.setOnItemClickListener(this);

		AdHelper.onCreate(this);
		AppInitializer.start(this);
	}

	final class TileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled tile is reused, so its label and icon are set again below.
			View tile = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.dashboard_item, parent, false);
			((TextView) tile.findViewById(R.id.dashboard_label)).setText(titles[position]);
			ImageView icon = (ImageView) tile.findViewById(R.id.dashboard_icon);
			// The tag records which position the view now shows, and the target gets the same
			// index.
			icon.setTag(position);
			requestIcon(icon, position);
			return tile;
		}
	}

	/**
	 * Queues the icon for the loader's worker. A Thread runs only once, so a finished worker
	 * thread is replaced before it is started again.
	 */
	void requestIcon(ImageView icon, int index) {
		IconRequest req = new IconRequest(iconLoader);
		req.iconIndex = index;
		req.target = new ImageViewTarget(icon, index);
		// The add and the start both happen under the worker lock, so two callers here can't both
		// start one thread.
		synchronized (iconLoader.worker) {
			iconLoader.queue.add(req);
			if (!iconLoader.thread.isAlive()) {
				// A NEW thread is started as is; only a TERMINATED one needs a fresh Thread.
				if (iconLoader.thread.getState() == Thread.State.TERMINATED) {
					iconLoader.thread = new Thread(iconLoader.worker);
				}
				iconLoader.thread.start();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AnalyticsTracker.trackEventWithLabel("Dashboard", "Open", titles[position]);
		// Each class entry is relative to the package name: an entry X opens the class package.X
		// in this app.
		startActivity(new Intent().setClassName(this, getPackageName() + "." + classes[position]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog id 0 is built and prepared by DialogFactory; any other id gets the default
		// handling.
		return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onActivityStart(this, "Dashboard");
		AdHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		AnalyticsTracker.onActivityStop(this);
		AdHelper.stop();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		synchronized (iconLoader.worker) {
			// Holding the worker lock keeps the worker from using icons while they are reloaded
			// for the new configuration.
			iconLoader.reloadIcons(getResources());
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (iconLoader.worker) {
			// Recycling under the same lock keeps the worker from touching icons as they are
			// freed.
			iconLoader.recycleIcons();
		}
		AdHelper.onDestroy(this);
		super.onDestroy();
	}
}
