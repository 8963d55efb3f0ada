/*
 * Resolves the launcher intent against the application's own package name, loads the resolved
 * class by name and builds it through the full Robolectric lifecycle. It then prints the screen's
 * visible view tree to standard output, one line per view.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app the way its host does: the replacement servers, then the activity the launcher
 * intent resolves to, and prints what that screen shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo;
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Started " + info.name);
		// android.R.id.content holds the activity's own layout, so the printout leaves out the
		// window decor.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	/**
	 * Invisible and gone views are skipped together with all their children; each line has the
	 * class, the id's entry name and any text in quotes, indented two spaces per level, e.g.
	 * LinearLayout #root then   Button #ok "OK".
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
