/*
 * Builds the About dialog and rebuilds its message each time it is prepared, filling the app name
 * and the installed version name into the about_text string.
 */
package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds the About dialog, dialog 0 of every screen.
 */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about_title)
				.setMessage(aboutText(activity))
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	/**
	 * Only an AlertDialog gets its text rebuilt; any other dialog is left as it is.
	 */
	static void prepare(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).setMessage(aboutText(dialog.getContext()));
		}
	}

	/**
	 * If the package cannot be found, the version is empty, so the text still builds.
	 */
	private static String aboutText(Context ctx) {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		return ctx.getString(R.string.about_text, ctx.getString(R.string.app_name), version);
	}
}
