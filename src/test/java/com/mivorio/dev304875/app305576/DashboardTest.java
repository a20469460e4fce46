/*
 * Robolectric tests for the dashboard activity. Each test builds the activity, then drains the
 * main looper so work posted during setup has run. It then inspects the grid, the intent a tile
 * click starts, or the dialog the about item shows. The column count is checked by rebuilding the
 * activity under different screen-width qualifiers.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void showsTenLabelledTilesAndOpensTheTappedSection() {
		MivorioDashboardActivity activity = Robolectric.setupActivity(MivorioDashboardActivity.class);
		// Idling the main looper runs anything the activity posted during setup, so the grid and
		// its adapter are in their final state before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(10, grid.getAdapter().getCount());
		// The tile at position 3 must show entry 3 of the activity_titles array, so tile order
		// follows that array's order.
		TextView label = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.dashboard_label);
		assertEquals(activity.getResources().getStringArray(R.array.activity_titles)[3], label.getText().toString());

		// The expected class name is built from the package name, so clicking position 6 must
		// start Website177871 in whatever package the app runs under.
		grid.performItemClick(null, 6, 6);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".Website177871", started.getComponent().getClassName());
	}

	@Test
	public void wideGridsGetThreeColumnsAndNarrowOnesTwo() {
		assertEquals(3, columnsFor(1080));
		assertEquals(2, columnsFor(720));
	}

	private int columnsFor(int widthDp) {
		// The qualifier string sets the width in dp. 1080 must give three columns and 720 two, so
		// the switch happens somewhere above 720 and at or below 1080.
		RuntimeEnvironment.setQualifiers("w" + widthDp + "dp-h1920dp-mdpi");
		MivorioDashboardActivity activity = Robolectric.setupActivity(MivorioDashboardActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return ((GridView) activity.findViewById(R.id.gridview)).getNumColumns();
	}

	@Test
	public void aboutItemShowsTheAboutDialog() {
		MivorioDashboardActivity activity = Robolectric.setupActivity(MivorioDashboardActivity.class);
		// The test menu item carries only the about id and is wrapped in the library's menu item
		// type so onOptionsItemSelected accepts it. A true result means the activity handled it.
		assertTrue(activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about))));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Mivorio version"));
	}
}
