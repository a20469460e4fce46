/*
 * Runs the app under Robolectric with native graphics in one test method. The dashboard is set up
 * from a launcher intent. The -Dopen and -Dmenu steps each replace the shown activity with the one
 * they started, and runHost follows each step so started services and queued main-thread work get
 * processed. The services map is state shared by all steps: AudioService is created once for
 * binding, and any later non-IntentService is created once and then receives each further start
 * intent. Output goes to standard out, with the final screen also drawn to a PNG.
 */
package com.mivorio.dev304875.app305576;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host (not a test of the default run): it does what Android does for the app.
 * It launches the dashboard as the launcher does, opens the section named by -Dopen as a tap on its
 * tile would, picks the menu item named by -Dmenu (e.g. settings), prints a dialog it shows, runs the services the app starts
 * or binds, then prints the screen and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	/**
	 * Service controllers by class name, so each non-IntentService is created once and later start
	 * intents reach the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Must run before the dashboard is built, so binds made during its setup find the
		// AudioService binder.
		bindableServices(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MivorioDashboardActivity.class);
		Activity shown = Robolectric.buildActivity(MivorioDashboardActivity.class, launch).setup().get();
		runHost(app);
		String open = System.getProperty("open", "");
		if (!open.isEmpty()) {
			// The -Dopen value must be an entry of activity_classes; its position there is the
			// tile index that gets clicked.
			int index = Arrays.asList(app.getResources().getStringArray(R.array.activity_classes)).indexOf(open);
			GridView grid = (GridView) shown.findViewById(R.id.gridview);
			grid.performItemClick(null, index, index);
			// The click only records the started intent; the target activity is then built from it
			// here, as Android would launch it.
			Intent tap = shadowOf(shown).getNextStartedActivity();
			shown = Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).setup().get();
			runHost(app);
		}
		String menu = System.getProperty("menu", "");
		if (!menu.isEmpty()) {
			// The -Dmenu name is looked up as an id resource in the app package and delivered as
			// an options-menu selection.
			shown.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(app.getResources().getIdentifier(menu, "id", app.getPackageName())));
			Intent next = shadowOf(shown).getNextStartedActivity();
			// A menu item that starts no activity leaves the current screen shown.
			if (next != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			runHost(app);
		}
		print(shown);
		// Only the latest dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	/** AudioService is the one service the app binds: it is created as Android would, and its onBind binder goes to every bind. */
	private void bindableServices(Application app) {
		ComponentName name = new ComponentName(app, AudioService.class);
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, new Intent().setComponent(name)).create();
		// The binder comes from onBind on the created service and is registered for its component,
		// so every bindService to it receives that same binder.
		shadowOf(app).setComponentNameAndServiceForBindService(name, controller.get().onBind(new Intent().setComponent(name)));
		services.put(name.getClassName(), controller);
	}

	/** Delivers started services' intents and lets the main looper and background work run for a while. */
	private void runHost(Application app) throws Exception {
		// Twenty rounds each advance the main looper's clock by 500 ms and sleep 150 ms of real
		// time, about 10 s simulated and 3 s real in all, so background threads can post results
		// that later rounds run.
		for (int round = 0; round < 20; round++) {
			Intent started;
			// Drains every start queued so far, including starts made by a service handled earlier
			// in this loop.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				String cls = started.getComponent().getClassName();
				Class<? extends Service> type = Class.forName(cls).asSubclass(Service.class);
				// An IntentService is created fresh for each intent and handled synchronously on
				// this thread. Other services keep one instance that gets each intent through
				// startCommand, with the round number as start id.
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), started).create().handleIntent();
				} else {
					if (!services.containsKey(cls)) {
						services.put(cls, Robolectric.buildService(type, started).create());
					}
					services.get(cls).withIntent(started).startCommand(0, round);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(150);
		}
	}

	private void print(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName() + ": "
				+ (activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle()));
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// A view that is not yet laid out has zero size, and then no PNG is written.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The PNG is named after the activity class, so a later run that shows the same screen
			// overwrites it.
			File png = new File(System.getProperty("user.dir"), "target/" + activity.getClass().getSimpleName() + ".png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen written to " + png);
		}
	}

	private void printTexts(View view) {
		// Views that are not VISIBLE are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Adapter views print a freshly built view for every adapter item, not only the rows
		// attached as children.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				printTexts(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof WebView) {
			// A WebView prints its URL rather than its page text.
			System.out.println("[page] " + ((WebView) view).getUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
