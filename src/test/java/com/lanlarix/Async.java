package com.lanlarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Service;

/**
 * Helpers of the job tests: the app's work runs on its own threads and posts back to the main
 * looper, which the tests turn until the awaited result shows.
 */
final class Async {

	static void until(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall time, polled every 20 ms. The main looper is drained before each
		// check so that posted results have landed.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The message of the alert shown last, or null when none is showing. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A progress dialog is not an alert, so while one is shown this reads as none.
		return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null
				: ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates the service the app started last, the way the system would, before its start command. */
	static <T extends Service> ServiceController<T> createStartedService(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// getNextStartedService consumes the intent, so each start can be taken only once, and it
		// must be of the given type.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("not started: " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildService(type, intent).create();
	}

	/** Runs the service the app started last, the way the system would. */
	static <T extends Service> T runStartedService(Class<T> type) {
		// Flags 0 and start id 1, as for a first start.
		return createStartedService(type).startCommand(0, 1).get();
	}

	static void click(View view) {
		view.performClick();
		// Idles afterwards so that whatever the click posted to the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
