/*
 * Follows the real launch path and prints every visible text of the first screen that stays open,
 * failing unless that screen is settings with its lists loaded.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.draletor.activity.MyApp_;
import com.draletor.activity.R;
import com.draletor.activity.SettingsActivity_;

import java.util.List;

import org.junit.Test;

/**
 * The start: Android creates the manifest's application and starts its launcher activity. On a
 * fresh install the main screen hands over to settings, which loads its lists from the server.
 * Printing what that screen shows makes this the README's start command too.
 */
public class AppStartTest extends AppTestBase {

	@Test
	public void freshInstallStartsOnTheSettingsScreen() throws Exception {
		assertEquals(MyApp_.class, app.getClass());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is found by name from the launch intent and started with that same
		// intent, as Android would.
		Activity main = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The main screen finishes at once on a fresh install, having asked for settings.
		assertTrue(main.isFinishing());

		final SettingsActivity_ settings = startNext(main, SettingsActivity_.class);
		final Spinner city = (Spinner) settings.findViewById(R.id.spSettingsCity);
		// The assertions below need all three lists loaded and settled.
		waitForSettingsLists(settings);

		List<String> texts = texts(settings);
		System.out.println("First screen: " + settings.getClass().getSimpleName());
		for (String text : texts)
			System.out.println("  " + text);
		assertTrue(texts.contains("v. 1.0"));
		assertTrue(texts.contains(client.getUrl()));
		assertEquals("Москва", city.getSelectedItem().toString());
		// Settings itself starts nothing further.
		assertTrue(shadowOf(settings).getNextStartedActivity() == null);
	}
}
