package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share action: a sub menu of the activities that take the share intent, most used first. A choice
 * is recorded in the history file and started.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String historyFileName;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Sets the history file name (in the app's private files) and starts reading it.
	 */
	public void setShareHistoryFileName(String historyFile) {
		this.historyFileName = historyFile;
		ActivityChooserModel.get(context, historyFile);
	}

	/**
	 * Sets the intent the targets are found for.
	 */
	public void setShareIntent(Intent shareIntent) {
		ActivityChooserModel.get(context, historyFileName).setIntent(shareIntent);
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ActivityChooserModel model = ActivityChooserModel.get(context, historyFileName);
		PackageManager pm = context.getPackageManager();
		final int count = model.getActivityCount();
		for (int i = 0; i < count; i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(pm)).setIcon(activity.loadIcon(pm))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent launchIntent = ActivityChooserModel.get(context, historyFileName).chooseActivity(item.getItemId());
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		}
		return true;
	}
}
