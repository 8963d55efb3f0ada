/*
 * Checks the app's entry screen under Robolectric. The launcher intent for the package must
 * resolve to HomeScreenActivity, and that activity must show five buttons with the expected
 * labels. Three of those buttons must each start the right activity. The intent captured after
 * each click is used to build the target screen, which must come up visible.
 */
package com.lanlarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void launcherScreenShowsFiveButtonsAndOpensItsScreens() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.lanlarix");
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		assertEquals(HomeScreenActivity.class.getName(), name);
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class, launcher).setup().get();

		// Labels and ids are parallel arrays, so index i pairs a label with its button.
		String[] words = { "Rørlegger", "Katalog", "Kampanje", "Tjenester", "Mer" };
		int[] ids = { R.id.mainScreen_rolleger, R.id.mainScreen_katalog, R.id.mainScreen_kampanje,
				R.id.mainScreen_tjenester, R.id.mainScreen_mer };
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) home.findViewById(ids[i]);
			assertTrue(button.isShown());
			assertEquals(words[i], button.getText().toString());
		}

		// Each row is a button id and the activity class its click must start; the Katalog and
		// Kampanje buttons are checked only for their labels.
		Object[][] opens = { { R.id.mainScreen_rolleger, FinnRoleggerActivity.class },
				{ R.id.mainScreen_tjenester, TjenesterActivity.class },
				{ R.id.mainScreen_mer, MerActivity.class } };
		for (Object[] open : opens) {
			Async.click(home.findViewById((Integer) open[0]));
			Intent started = Async.nextActivity();
			assertEquals(((Class<?>) open[1]).getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(((Class<?>) open[1]).asSubclass(Activity.class),
					started).setup().get();
			assertTrue(screen.getWindow().getDecorView().isShown());
		}
	}
}
