/*
 * Starts MainActivity with client data set through client and SettingsDao, then checks what it
 * loads, which dialogs it shows and which screen each button opens. storeMoscow() stores the
 * country, area, city and phone, which decide whether the screen stays open. sendMessage() posts a
 * GetMessage request through Service, so an unseen reply exists for that phone before the screen
 * starts. The requests recorded by standIns().taxi() show what the screen sent.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.draletor.activity.CreateOrderActivity_;
import com.draletor.activity.DeveloperMessagesActivity_;
import com.draletor.activity.HistoryActivity_;
import com.draletor.activity.MainActivity_;
import com.draletor.activity.R;
import com.draletor.activity.SettingsActivity_;
import com.draletor.service.Service;
import com.draletor.service.request.GetMessageRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;
import com.draletor.sql.model.HistoryModel;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: street list, client info, driver counts, developer messages, its buttons. */
public class MainScreenTest extends AppTestBase {

	private final SettingsDao settings = HelperFactory.getHelper().getSettingsDao();

	private void storeMoscow(String phone) {
		client.setCountry("Россия");
		client.setArea("Московская область");
		client.setCity("Москва");
		client.setPhoneNumber(phone);
	}

	/** A developer reply the client has not seen yet, made through the app's own request. */
	private static void sendMessage(String phone) {
		GetMessageRequest request = new GetMessageRequest();
		request.PhoneNumber = phone;
		request.Text = "Вопрос";
		Service.makePostRequest(request, "GetMessage", Service.GetDeveloperMessageResponse.class);
	}

	@Test
	public void mainScreenLoadsStreetsClientInfoAndMessageCount() throws Exception {
		storeMoscow("+79164440101");
		sendMessage("+79164440101");
		// These values are set before the start so the screen must overwrite them: the stale hash
		// is replaced, and ActiveDriverCount -1 becomes a count from 0 to DriverCount.
		settings.setValue("DriverNeed", 10);
		settings.setValue("StreetListHash", "stale");
		settings.setValue("ActiveDriverCount", -1);
		final MainActivity_ main = start(MainActivity_.class);
		final TextView count = (TextView) main.findViewById(R.id.tvMessagesCount);
		// The count shows 1 once the reply from sendMessage is counted, and the checks below rely
		// on loading having finished by then.
		waitFor(() -> "1".equals(count.getText().toString()));

		assertEquals(10, client.getStreetList("Москва").size());
		assertFalse("stale".equals(client.getStreetListHash()));
		assertEquals(5, settings.getIntValue("DriverCount"));
		int active = settings.getIntValue("ActiveDriverCount");
		assertTrue(active >= 0 && active <= 5);
		// First registration ends with a dialog formatted with the driver count, 5, after which
		// IsFirstRegistration is false.
		assertEquals(string(R.string.registration_info_msg, 5), dialogMessage());
		assertFalse(client.IsFirstRegistration());

		// the next start finds the stored hash matching the server's: only the hash is asked for
		start(MainActivity_.class);
		waitFor(() -> standIns().taxi().lastRequest("ClientInfo") != null && dialog() == null);
		// OnlyHash set in the latest GetStreetCity request shows the street list itself was not
		// fetched again.
		assertTrue(standIns().taxi().lastRequest("GetStreetCity").get("OnlyHash").getAsBoolean());
	}

	@Test
	public void withoutCityOrCountryTheSettingsOpenInstead() throws Exception {
		MainActivity_ main = start(MainActivity_.class);
		// With no city stored the screen finishes at once and starts Settings, and with a city but
		// no country it does the same.
		assertTrue(main.isFinishing());
		assertEquals(SettingsActivity_.class, next(main));

		client.setCity("Москва");
		main = start(MainActivity_.class);
		assertTrue(main.isFinishing());
		assertEquals(SettingsActivity_.class, next(main));
	}

	@Test
	public void bannedClientSeesTheReasonAndOkClosesTheScreen() throws Exception {
		storeMoscow("+79990000666");
		sendMessage("+79990000666");
		client.setIsFirstRegistration(false);
		final MainActivity_ main = start(MainActivity_.class);
		final TextView count = (TextView) main.findViewById(R.id.tvMessagesCount);
		waitFor(() -> count.getText().length() > 0);
		// The ban dialog joins the you_are_banned string and the server's reason with \r\n, and
		// the driver counts are still stored.
		assertEquals(string(R.string.you_are_banned) + "\r\nТри ложных вызова подряд", dialogMessage());
		assertEquals(5, settings.getIntValue("DriverCount"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void noServerAnswerGivesTheConnectionDialog() throws Exception {
		storeMoscow("+79164440102");
		client.setUrl("http://127.0.0.1:1");
		start(MainActivity_.class);
		waitFor(() -> string(R.string.services_connection_error).equals(dialogMessage()));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		// An empty phone number, and with IsFirstRegistration false no registration dialog
		// appears.
		storeMoscow("");
		client.setIsFirstRegistration(false);
		MainActivity_ main = start(MainActivity_.class);
		waitFor(() -> standIns().taxi().lastRequest("GetMessage") != null && dialog() == null);

		main.findViewById(R.id.btnHistory).performClick();
		// With no stored order, History only shows a toast and starts nothing, and Order opens
		// Settings while the phone is empty.
		assertEquals(string(R.string.history_is_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.btnOrder).performClick();
		assertEquals(SettingsActivity_.class, next(main));
		main.findViewById(R.id.btnSettings).performClick();
		assertEquals(SettingsActivity_.class, next(main));
		main.findViewById(R.id.btnDeveloperMessages).performClick();
		assertEquals(DeveloperMessagesActivity_.class, next(main));
		main.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Share wraps the text intent in a chooser, so the text is read from the chooser's
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(string(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));

		HistoryModel order = new HistoryModel();
		order.DateCreate = new Date();
		HelperFactory.getHelper().getHistoryDao().create(order);
		// One stored order, even one holding only a date, is enough for History to open.
		main.findViewById(R.id.btnHistory).performClick();
		assertEquals(HistoryActivity_.class, next(main));
		client.setPhoneNumber("+79164440103");
		// Once a phone number is stored, Order opens the order form.
		main.findViewById(R.id.btnOrder).performClick();
		assertEquals(CreateOrderActivity_.class, next(main));
	}
}
