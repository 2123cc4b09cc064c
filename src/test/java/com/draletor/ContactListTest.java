/*
 * Registers DeviceContacts as the provider for the contacts authority, opens ContactListActivity_,
 * and checks what the list makes of CONTACTS. The five rows become three entries, and the checked
 * entries feed the e-mail and SMS intents. Each test starts from openContacts, which waits until
 * the list holds its three names and no dialog shows.
 */
package com.draletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.draletor.activity.ContactListActivity_;
import com.draletor.activity.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The device's contacts come from a provider for ContactsContract's authority that the test registers. */
public class ContactListTest extends AppTestBase {
	/** id, name, has phone, phones and e-mails as "p:" and "e:" entries. */
	private static final String[][] CONTACTS = { { "1", "Борис", "1", "p:+79161111111" }, { "2", "анна", "0", "e:anna@mail.example" },
			{ "3", "Борис", "0", "e:boris@mail.example" }, { "4", "Вера", "1", "p:+79162222222", "p: " }, { "5", "Глеб", "0" } };

	/**
	 * Read-only provider built from CONTACTS. Insert, update and delete change nothing.
	 */
	public static class DeviceContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contacts table gets every row, with only id, name and has-phone columns.
			if (uri.equals(Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				for (String[] c : CONTACTS)
					cursor.addRow(new Object[] { c[0], c[1], c[2] });
				return cursor;
			}
			// Any URI other than the phone one is answered as e-mail data.
			String kind = uri.equals(Phone.CONTENT_URI) ? "p:" : "e:";
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			// Entries are matched on the first selection argument as the contact id, and
			// substring(2) cuts the "p:" or "e:" prefix. For "p: " this leaves a single space.
			for (String[] c : CONTACTS)
				for (int i = 3; i < c.length; i++)
					if (c[0].equals(args[0]) && c[i].startsWith(kind))
						cursor.addRow(new Object[] { c[i].substring(2) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ContactListActivity_ activity;
	private ListView list;

	@Before
	public void openContacts() throws Exception {
		// The provider goes under ContactsContract.AUTHORITY, so the activity's contact queries
		// reach it.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(app, ContactListActivity_.class);
		// Fails early if the manifest does not declare the activity.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		activity = start(ContactListActivity_.class, intent);
		list = activity.findViewById(R.id.lsContacts);
		// The list loads off the main thread behind a dialog, so both conditions are needed.
		waitFor(() -> list.getCount() == 3 && dialog() == null);
	}

	private String names() {
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.getItemAtPosition(i).toString();
		return Arrays.toString(names);
	}

	@Test
	public void contactsListedAndMailedToTheChecked() {
		// Глеб, the only contact with neither phone nor e-mail, is left out, and the two Борис
		// rows show as one name. анна comes before Борис, so the order is not by plain character
		// codes.
		assertEquals("[анна, Борис, Вера]", names());
		View sms = activity.findViewById(R.id.btnSendSms), email = activity.findViewById(R.id.btnSendEmail);
		assertEquals(View.GONE, email.getVisibility());
		// Row 0 is анна, who has only an e-mail: the e-mail button appears and SMS stays hidden.
		// Борис in row 1 brings a phone.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, email.getVisibility());
		assertEquals(View.GONE, sms.getVisibility());
		shadowOf(list).performItemClick(1);
		assertEquals(View.VISIBLE, sms.getVisibility());

		email.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
		Arrays.sort(to);
		assertArrayEquals(new String[] { "anna@mail.example", "boris@mail.example" }, to);
		assertEquals(string(R.string.share_msg), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void checkAllFilterAndSms() throws Exception {
		((CheckBox) activity.findViewById(R.id.cbCheckAll)).setChecked(true);
		View sms = activity.findViewById(R.id.btnSendSms);
		assertEquals(View.VISIBLE, sms.getVisibility());
		sms.performClick();
		// No app answers an smsto intent yet, so the screen reports this in a dialog instead of
		// starting anything.
		assertEquals("Нет возможности отправить SMS", dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The package manager now knows an activity that takes ACTION_SENDTO with the smsto
		// scheme, so the send can resolve.
		packages.addActivityIfNotPresent(smsApp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		packages.addIntentFilterForActivity(smsApp, filter);
		sms.performClick();
		Intent message = shadowOf(activity).getNextStartedActivity();
		// The numbers travel in the smsto URI after the scheme, separated by ";". Вера's blank
		// second entry is missing, so blank phones are left out.
		String[] phones = message.getData().getSchemeSpecificPart().split(";");
		Arrays.sort(phones);
		assertArrayEquals(new String[] { "+79161111111", "+79162222222" }, phones);
		assertEquals(string(R.string.share_msg), message.getStringExtra("sms_body"));

		((EditText) activity.findViewById(R.id.editFilter)).setText("ве");
		// The filter matches "ве" inside "Вера" whatever the case, and applies asynchronously.
		waitFor(() -> list.getCount() == 1);
		assertEquals("[Вера]", names());
		// Check-all still holds for the rows that remain after filtering.
		assertTrue(list.isItemChecked(0));
	}
}
