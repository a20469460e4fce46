/*
 * Tests the share provider and its chooser model against two share targets registered with the
 * package manager. The provider fills a submenu from the resolved targets; invoking an item starts
 * that target and writes the choice to a history file in the background, so the test polls for the
 * file's closing tag. A copy of that file seeds a new model, which must rank the chosen target
 * first, and an intent with no targets must then empty the model and notify its observers once.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

	/**
	 * The label is the package name, so submenu titles can be compared with it; the class name is
	 * the package plus .Share.
	 */
	private static void addTarget(Activity activity, Intent share, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = pkg;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, info);
	}

	/**
	 * Polls every 10 ms, idling the main looper each time, and fails the test after five seconds.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void chosenTargetIsRecordedAndRanksFirstOnTheNextLoad() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		addTarget(activity, share, "com.example.a");
		addTarget(activity, share, "com.example.b");

		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName("share_test.xml");
		provider.setShareIntent(share);
		SubMenu sub = new MenuBuilder(activity).addSubMenu("Share");
		provider.onPrepareSubMenu(sub);
		assertEquals(2, sub.size());
		// Before any choice is recorded, com.example.b sits second.
		assertEquals("com.example.b", sub.getItem(1).getTitle().toString());
		((MenuItemImpl) sub.getItem(1)).invoke();
		assertEquals("com.example.b", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		final File written = activity.getFileStreamPath("share_test.xml");
		// Waiting for the closing tag makes sure the background write has completed, not just
		// started.
		waitFor(() -> written.exists() && new String(Files.readAllBytes(written.toPath())).contains("</historical-records>"));
		// Each record names the chosen target as package/class.
		assertTrue(new String(Files.readAllBytes(written.toPath())).contains("com.example.b/com.example.b.Share"));

		// A fresh model over the same history ranks the chosen target first once the file is read.
		Files.copy(written.toPath(), activity.getFileStreamPath("share_copy.xml").toPath());
		final ActivityChooserModel model = ActivityChooserModel.get(activity, "share_copy.xml");
		model.setIntent(share);
		// The history is loaded asynchronously, hence the poll rather than a direct check.
		waitFor(() -> "com.example.b".equals(model.getDefaultActivity().activityInfo.packageName));

		// An intent that no target handles empties the list and tells the observers.
		final int[] changes = { 0 };
		// Registered only now, so the earlier load does not add to changes.
		model.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		model.setIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(0, model.getActivityCount());
		// Exactly one change notice is expected for the switch to the new intent.
		assertEquals(1, changes[0]);
	}
}
