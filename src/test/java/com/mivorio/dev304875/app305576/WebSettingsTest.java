/*
 * Checks that the site screen's settings item opens AppPreferencesActivity, whose enable_analytics
 * checkbox starts checked and, once clicked off, makes AnalyticsTracker report analytics as
 * disabled.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebSettingsTest {

	@Test
	public void settingsItemOpensPreferencesWhoseCheckboxStoresTheChoice() {
		Website177878 page = Robolectric.setupActivity(Website177878.class);
		// The handler must return true to claim the item, and the intent it starts is read back
		// next.
		assertTrue(page.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.settings))));
		Intent settings = shadowOf(page).getNextStartedActivity();
		assertEquals(AppPreferencesActivity.class.getName(), settings.getComponent().getClassName());
		AppPreferencesActivity activity = Robolectric.buildActivity(AppPreferencesActivity.class, settings).setup().get();
		// Idle so that work posted during setup runs before the preference is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("enable_analytics");
		assertTrue(box.isChecked());
		ListView list = activity.getListView();
		// Position 0 is the checkbox; clicking it must both toggle it and store the new value.
		list.performItemClick(null, 0, 0);
		assertFalse(box.isChecked());
		assertFalse(AnalyticsTracker.isAnalyticsEnabled(activity));
	}
}
