/*
 * Base for the app's Robolectric tests. Before each test it points the Client at the shared
 * StandIns; after each test it drops the Client singleton and the locale. Its static helpers drive
 * the main looper, start activities the way Android would, and read dialogs and on-screen texts.
 * Work on background threads shows up only when waitFor idles the looper.
 */
package com.draletor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.draletor.activity.MyApp;
import com.draletor.activity.R;
import com.draletor.client.Client;
import com.draletor.client.Client_;
import com.draletor.stubs.StandIns;
import com.draletor.web.google.map.GeoCoder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric plays Android: it creates MyApp_ from the manifest before each test. The stand-ins
 * run once per JVM on a free loopback port, and the client's server setting points at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * System property holding the taxi server URL. Because it lives for the whole JVM, later tests
	 * reuse the server the first one started.
	 */
	private static final String URL_PROPERTY = "com.draletor.taxi.url";

	protected Application app;
	protected Client client;

	@Before
	public void pointAtStandIns() {
		// The check and the setProperty calls act as one step, so tests sharing this JVM start
		// only one StandIns.
		synchronized (System.class) {
			if (System.getProperty(URL_PROPERTY) == null) {
				// Port 0 lets the system pick a free port; url() then reports the one chosen.
				StandIns standIns = StandIns.start(0);
				System.setProperty(URL_PROPERTY, standIns.url());
				System.setProperty(GeoCoder.URL_PROPERTY, standIns.geocoderUrl());
				standInsHolder[0] = standIns;
			}
		}
		app = RuntimeEnvironment.getApplication();
		// forgetAppState cleared the previous Client, so this builds a fresh one for this test's
		// application, then gives it the shared URL.
		client = Client_.getInstance_(app);
		client.setUrl(System.getProperty(URL_PROPERTY));
	}

	private static final StandIns[] standInsHolder = new StandIns[1];

	/** The stand-ins of this JVM; null in a class loader that did not start them. */
	protected static StandIns standIns() {
		return standInsHolder[0];
	}

	/** Each test's application gets its own Client and locale, as a new process would. */
	@After
	public void forgetAppState() throws Exception {
		// Reflection clears the generated singleton field. Renaming instance_ in Client_ breaks
		// this with NoSuchFieldException.
		Field instance = Client_.class.getDeclaredField("instance_");
		instance.setAccessible(true);
		instance.set(null, null);
		MyApp.sLocale = null;
		// Resets a default locale that a test may have switched.
		Locale.setDefault(Locale.US);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s of wall-clock time with "timed out waiting".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// The short sleep lets background threads progress between passes over the looper.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the settings screen's three lists have a selection and no loading dialog shows,
	 * and that still holds once the frames due meanwhile (layout fires the selections) have run.
	 */
	protected static void waitForSettingsLists(Activity settings) throws Exception {
		final Spinner[] lists = { (Spinner) settings.findViewById(R.id.spSettingsCountry),
				(Spinner) settings.findViewById(R.id.spSettingsArea), (Spinner) settings.findViewById(R.id.spSettingsCity) };
		Callable<Boolean> loaded = () -> dialog() == null && lists[0].getSelectedItem() != null
				&& lists[1].getSelectedItem() != null && lists[2].getSelectedItem() != null;
		waitFor(loaded);
		// Moving the clock 100 ms runs the frames that were due; their layout can fire a selection
		// that reloads a list, so the condition is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(loaded);
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		// setup takes the activity through create, start, postCreate, resume and visible.
		controller.setup();
		return controller.get();
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	/** The class of the activity that the given one asked Android to start. */
	protected static Class<?> next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so next and startNext each consume
		// one start; with none queued, this throws NullPointerException.
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the activity that the given one asked Android to start, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		Class<?> cls = Class.forName(next.getComponent().getClassName());
		// Fails when the started activity is not the expected class, before anything is built.
		assertTrue("started " + cls, expected.equals(cls));
		return start((Class<T>) cls, next);
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still on screen counts; a dismissed one reads as null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected static String dialogMessage() {
		AlertDialog dialog = dialog();
		// null when no dialog is showing.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The texts a person sees on the screen, top to bottom. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field contributes its hint instead, as a person would read it.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0)
				texts.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	protected static String string(int resId, Object... args) {
		return RuntimeEnvironment.getApplication().getString(resId, args);
	}
}
