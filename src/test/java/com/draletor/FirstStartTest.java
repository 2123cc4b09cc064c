/*
 * Calls app.onCreate() directly after setting the stored language and the Robolectric qualifiers,
 * then reads the resulting resources, MyApp.sLocale and the stored language.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draletor.activity.MyApp;
import com.draletor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** MyApp_.onCreate on a new process start: the stored language, else the system's, else English. */
public class FirstStartTest extends AppTestBase {

	@Test
	public void storedLanguageIsAppliedAppWide() {
		client.setLanguage("ru");
		app.onCreate();
		assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Вы заблокированы.", app.getString(R.string.you_are_banned));
		assertEquals("ru", MyApp.sLocale.getLanguage());
	}

	@Test
	public void withNoStoredLanguageTheSystemOneIsTakenIfListedElseEnglish() {
		RuntimeEnvironment.setQualifiers("ru");
		client.setLanguage("");
		app.onCreate();
		assertEquals("ru", client.getLanguage());
		// the next start finds the stored language equal to the system's: nothing to change
		app.onCreate();
		// sLocale is null here, because onCreate found nothing to change.
		assertNull(MyApp.sLocale);

		RuntimeEnvironment.setQualifiers("de");
		client.setLanguage("");
		app.onCreate();
		// With de not among the app's languages, English is stored.
		assertEquals("en", client.getLanguage());
	}
}
