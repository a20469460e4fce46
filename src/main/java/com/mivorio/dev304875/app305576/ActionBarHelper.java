package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and common menu shared by every screen. A screen's theme id is its index in the
 * dashboard arrays (activity_classes, activity_titles, activity_colors), -1 when it has none.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	static int getThemeId(Activity activity) {
		String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
		String name = activity.getClass().getSimpleName();
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	static void setHomeEnabled(ActionBar bar, boolean enabled) {
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(enabled);
			bar.setHomeButtonEnabled(enabled);
		}
	}

	static void applyTheme(ActionBar bar, int themeId) {
		if (bar == null || themeId < 0) {
			return;
		}
		Resources res = bar.getThemedContext().getResources();
		bar.setTitle(res.getStringArray(R.array.activity_titles)[themeId]);
		bar.setBackgroundDrawable(new ColorDrawable(res.getIntArray(R.array.activity_colors)[themeId]));
	}

	static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * About shows dialog 0, which each screen builds with DialogFactory; Settings opens the
	 * preferences screen. Other items are left to the caller.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (id == R.id.settings) {
			activity.startActivity(new Intent(activity, AppPreferencesActivity.class));
			return true;
		}
		return false;
	}

	static String getTitle(Activity activity, int themeId) {
		if (themeId >= 0) {
			return activity.getResources().getStringArray(R.array.activity_titles)[themeId];
		}
		return activity.getTitle().toString();
	}
}
