/*
 * Tests the settings screen alone, without the order-flow setup. Every screen is checked only
 * after its country, area and city lists have loaded. On first run it reads the SIM number and
 * shows the referral field, and on Save it sends the registration, stores place, coordinates and
 * street list in the client and opens the main screen. Further tests cover Back with and without a
 * stored number, the phone-field filter and Save's checks, the street-list hash, language choice,
 * the contacts dialog, and the dialog shown when each list fails or gets no answer.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.draletor.activity.DriversMapActivity_;
import com.draletor.activity.MainActivity_;
import com.draletor.activity.R;
import com.draletor.activity.SettingsActivity_;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Test;

/** The settings screen: its lists, the phone field, Save, Back, Language, Contacts, Active drivers. */
public class SettingsTest extends AppTestBase {

	/**
	 * Read once per test instance; the same settings table is what the screen writes, so the tests
	 * read its values back.
	 */
	private final SettingsDao settings = HelperFactory.getHelper().getSettingsDao();

	/**
	 * Waits for the place lists so that the spinner selections can be read.
	 */
	private static SettingsActivity_ startLoaded() throws Exception {
		SettingsActivity_ screen = start(SettingsActivity_.class);
		waitForSettingsLists(screen);
		return screen;
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static String selected(Activity activity, int spinnerId) {
		// The selected spinner item as text; fails if nothing is selected.
		return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
	}

	/**
	 * Save finishes the screen only after its work is done, so waiting for that marks the end of
	 * saving.
	 */
	private static void save(final Activity screen) throws Exception {
		screen.findViewById(R.id.btnSettingsSave).performClick();
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void firstRunReadsTheSimNumberAndSaveRegisters() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+79164440201");
		// A hash unlike the server's, so Save must download the full street list.
		settings.setValue("StreetListHash", "stale");
		SettingsActivity_ screen = startLoaded();

		assertEquals("v. 1.0", ((android.widget.TextView) screen.findViewById(R.id.tvSettingsVersion)).getText().toString());
		assertEquals(client.getUrl(), field(screen, R.id.etSettingsServer).getText().toString());
		assertEquals("+79164440201", field(screen, R.id.etSettingsNumber).getText().toString());
		// The referral row shows on first run; with a stored number it is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llRefCode).getVisibility());
		assertEquals("Россия", selected(screen, R.id.spSettingsCountry));
		assertEquals("Московская область", selected(screen, R.id.spSettingsArea));
		assertEquals("Москва", selected(screen, R.id.spSettingsCity));
		// The selected city's DriverNeed, 3, is stored; Харьков in the next test gives 10.
		assertEquals(3, settings.getIntValue("DriverNeed"));

		// A changed address, with a trailing slash, shows the server field is saved as typed.
		String server = client.getUrl() + "/";
		field(screen, R.id.etSettingsServer).setText(server);
		field(screen, R.id.etRefCode).setText("+79164440299");
		save(screen);
		JsonObject saveInfo = standIns().taxi().lastRequest("SaveInfo");
		assertEquals("+79164440299", saveInfo.get("Code").getAsString());
		assertEquals("+79164440201", saveInfo.get("PhoneNumber").getAsString());
		assertEquals("+79164440201", client.getPhoneNumber());
		assertEquals("Россия", client.getCountry());
		assertEquals("Московская область", client.getArea());
		assertEquals("Москва", client.getCity());
		// The chosen city's coordinates, compared within 1e-4.
		assertEquals(55.7558f, client.getAddressLatitude(), 1e-4);
		assertEquals(37.6173f, client.getAddressLongitude(), 1e-4);
		assertEquals(10, client.getStreetList("Москва").size());
		// The stale hash must be replaced by the hash of the downloaded list.
		assertFalse("stale".equals(client.getStreetListHash()));
		assertEquals(MainActivity_.class, next(screen));
		assertEquals(server, client.getUrl());
	}

	@Test
	public void storedPlaceIsSelectedAndAStoredNumberAllowsBackAndDriversMap() throws Exception {
		client.setPhoneNumber("+79164440202");
		client.setCountry("Украина");
		client.setArea("Харьковская область");
		client.setCity("Харьков");
		SettingsActivity_ screen = startLoaded();
		assertEquals("Украина", selected(screen, R.id.spSettingsCountry));
		assertEquals("Харьковская область", selected(screen, R.id.spSettingsArea));
		assertEquals("Харьков", selected(screen, R.id.spSettingsCity));
		assertEquals(10, settings.getIntValue("DriverNeed"));
		assertEquals(View.GONE, screen.findViewById(R.id.llRefCode).getVisibility());

		// With a stored number, Active drivers opens the drivers map and Back closes the screen.
		screen.findViewById(R.id.btnActiveDrivers).performClick();
		assertEquals(DriversMapActivity_.class, next(screen));
		screen.findViewById(R.id.btnSettingsBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void phoneFieldAndSaveChecksAndBackWithoutNumber() throws Exception {
		SettingsActivity_ screen = startLoaded();
		EditText number = field(screen, R.id.etSettingsNumber);
		// Hidden while no number is stored.
		assertEquals(View.GONE, screen.findViewById(R.id.btnActiveDrivers).getVisibility());
		// The field keeps a plus only at the start: +7+916+ becomes +7916 and 7+1 becomes 71.
		number.setText("+7+916+");
		assertEquals("+7916", number.getText().toString());
		number.setText("7+1");
		assertEquals("71", number.getText().toString());

		// Back does nothing while no number is stored.
		screen.findViewById(R.id.btnSettingsBack).performClick();
		assertFalse(screen.isFinishing());

		// Save checks the number first, then the server address; a blank server text counts as
		// missing.
		number.setText("");
		screen.findViewById(R.id.btnSettingsSave).performClick();
		assertEquals(string(R.string.enter_tel_number), dialogMessage());
		number.setText("+79164440203");
		field(screen, R.id.etSettingsServer).setText(" ");
		screen.findViewById(R.id.btnSettingsSave).performClick();
		assertEquals(string(R.string.enter_server), dialogMessage());
		assertFalse(screen.isFinishing());
		// A failed check stores nothing, so the phone number stays empty.
		assertEquals("", client.getPhoneNumber());
	}

	@Test
	public void streetListIsDownloadedOnlyWhenTheHashDiffers() throws Exception {
		client.setPhoneNumber("+79164440204");
		save(startLoaded());
		// The first save downloads the whole list; the second, with the stored hash, asks only for
		// the hash and keeps it.
		assertFalse(standIns().taxi().lastRequest("GetStreetCity").get("OnlyHash").getAsBoolean());
		String hash = client.getStreetListHash();

		save(startLoaded());
		assertTrue(standIns().taxi().lastRequest("GetStreetCity").get("OnlyHash").getAsBoolean());
		assertEquals(hash, client.getStreetListHash());
	}

	@Test
	public void languageAndContacts() throws Exception {
		SettingsActivity_ screen = startLoaded();
		screen.findViewById(R.id.btnSettingsContacts).performClick();
		// The contacts dialog opens with the our_contacts text; the negative button closes it.
		assertTrue(dialogMessage().startsWith(string(R.string.our_contacts)));
		assertTrue(dialogMessage().contains("info@contacts.example"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		screen.findViewById(R.id.btnSettingsLanguage).performClick();
		ListAdapter languages = dialog().getListView().getAdapter();
		// Two languages, English first; picking one closes the dialog and stores its code.
		assertEquals(2, languages.getCount());
		assertEquals("English", languages.getItem(0));
		assertEquals("Русский", languages.getItem(1));
		shadowOf(dialog()).clickOnItem(0);
		assertNull(dialog());
		assertEquals("en", client.getLanguage());

		// Choosing Russian also switches the default locale and the resources' configuration, then
		// shows change_language_msg.
		screen.findViewById(R.id.btnSettingsLanguage).performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("ru", client.getLanguage());
		assertEquals("ru", Locale.getDefault().getLanguage());
		assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals(string(R.string.change_language_msg), dialogMessage());
	}

	@Test
	public void noAnswerAndRefusedListsGiveTheirDialogs() throws Exception {
		String url = client.getUrl();
		// No server answers here, so loading the lists gives connection_error.
		client.setUrl("http://127.0.0.1:1");
		start(SettingsActivity_.class);
		waitFor(() -> string(R.string.connection_error).equals(dialogMessage()));

		// The stand-in never refuses the lists the screen asks for (their ids come from its own
		// lists), so the server points at a method that refuses any request: an order method.
		client.setUrl(url);
		SettingsActivity_ screen = startLoaded();
		client.setUrl(url + "/ClientApiJSON.svc/CancelOrder?");
		((Spinner) screen.findViewById(R.id.spSettingsArea)).setSelection(1);
		waitFor(() -> string(R.string.get_city_list_error).equals(dialogMessage()));
		((Spinner) screen.findViewById(R.id.spSettingsCountry)).setSelection(1);
		waitFor(() -> string(R.string.get_area_list_error).equals(dialogMessage()));
		start(SettingsActivity_.class);
		waitFor(() -> string(R.string.get_country_list_error).equals(dialogMessage()));
	}
}
