/*
 * Shows the device's contacts as a multiple-choice list that the user can filter by name, check
 * one by one or all at once, and then share a message with by email or SMS. After the views are
 * bound, a background task reads the contacts through the content resolver, merges rows that share
 * a display name, sorts them and adds them to the adapter. Checked state lives in the ListView as
 * item ids. getCheckedItem maps those ids back to Contact objects through the adapter, and both
 * send actions and updateUi use it. Each send button is visible only while at least one checked
 * contact has an address of that kind.
 */
package com.draletor.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;

@EActivity(R.layout.contact_list_activity)
public class ContactListActivity extends BaseActivity {
	@ViewById(R.id.lsContacts)
	protected ListView lsContacts;

	@ViewById(R.id.cbCheckAll)
	protected CheckBox cbCheckAll;

	@ViewById(R.id.btnSendEmail)
	protected View btnSendEmail;

	@ViewById(R.id.btnSendSms)
	protected View btnSendSms;

	@ViewById(R.id.editFilter)
	protected EditText editFilter;

	/**
	 * Created in afterView before the contact task starts, so the listeners and onPostExecute can
	 * rely on it being set.
	 */
	private ContactAdapter adapter;

	@Click(R.id.btnSendSms)
	protected void sendSmsClick() {
		// A checked contact with no phone is skipped because getPhones returns null until a first
		// number is added.
		List<Contact> checked = getCheckedItem();
		List<String> phones = new ArrayList<String>();
		for (Contact it : checked) {
			if (it.hasPhone()) {
				phones.addAll(it.getPhones());
			}
		}

		// Every number from every checked contact goes into one SMS intent, so two contacts with
		// one number each give two recipients.
		sendSms(phones, getString(R.string.share_msg));
	}

	@Click(R.id.backBtn)
	protected void backBtnClick() {
		finish();
	}

	@Click(R.id.btnSendEmail)
	protected void sendEmailClick() {
		List<Contact> checked = getCheckedItem();
		List<String> emails = new ArrayList<String>();
		for (Contact it : checked) {
			if (it.hasEmail()) {
				emails.addAll(it.getEmails());
			}
		}

		sendEmail(emails, getString(R.string.share_title), getString(R.string.share_msg));
	}

	@AfterViews
	protected void afterView() {
		adapter = new ContactAdapter(this);

		lsContacts.setAdapter(adapter);
		lsContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView toggles the row's check mark itself before this runs, so only
				// button visibility needs recomputing.
				updateUi();
			}
		});

		cbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getCount is the filtered row count, so only rows currently visible are checked
				// or cleared.
				for (int i = 0; i < lsContacts.getCount(); i++) {
					lsContacts.setItemChecked(i, isChecked);
				}

				updateUi();
			}
		});

		editFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs asynchronously and replaces the adapter's visible rows, which
				// moves positions, so check marks are re-derived in the completion callback.
				adapter.getFilter().filter(s, new Filter.FilterListener() {

					@Override
					public void onFilterComplete(int count) {
						// restore check marks by stable item id after the visible list changed
						long[] ids = lsContacts.getCheckedItemIds();
						// A visible row stays checked only if its id is in the checked-id set;
						// every other visible row is cleared.
						for (int i = 0; i < lsContacts.getCount(); i++) {
							lsContacts.setItemChecked(i,
									ArrayUtils.contains(ids, lsContacts.getItemIdAtPosition(i)));
						}
					}
				});
			}
		});

		// The task finishes later, so the updateUi call right after it sees no checked rows and
		// hides both send buttons.
		new GetContactTask().execute();
		updateUi();
	}

	/**
	 * Goes through the overridden add so each contact also enters the adapter's id-lookup list.
	 */
	private void setContactList(List<Contact> list) {
		for (Contact it : list) {
			adapter.add(it);
		}
	}

	private List<Contact> getCheckedItem() {
		ArrayList<Contact> result = new ArrayList<Contact>();
		// The ids are Contact hash codes returned by ContactAdapter.getItemId, and the list
		// reports them because the adapter declares stable ids.
		long[] ids = lsContacts.getCheckedItemIds();
		for (long id : ids) {
			result.add(adapter.getItemById(id));
		}
		return result;
	}

	private void sendEmail(List<String> emails, String subject, String message)
	{
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		// EXTRA_EMAIL takes a String array, so the list is converted before it is put in the
		// intent.
		i.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[0]));
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(i, null));
	}

	private void sendSms(List<String> phone, String message) {

		StrBuilder builder = new StrBuilder();
		// Numbers are joined with ";", so ["123", "456"] gives the URI "smsto:123;456".
		builder.appendWithSeparators(phone, ";");

		Uri sendSmsTo = Uri.parse("smsto:" + builder.toString());
		Intent i = new Intent(Intent.ACTION_SENDTO, sendSmsTo);
		i.putExtra("sms_body", message);
		// Queries the package manager first, so startActivity is called only when some activity
		// can handle the intent; otherwise an info dialog is shown.
		if (isCallable(i)) {
			startActivity(i);
		} else {
			showInfoDialog("\u041d\u0435\u0442 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c SMS");
		}
	}

	private List<Contact> getAllContact() {
		ArrayList<Contact> result = new ArrayList<Contact>();

		// contacts are merged by display name
		Map<String, Contact> contactMap = new HashMap<String, Contact>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				Cursor pCur;
				// HAS_PHONE_NUMBER is read as a string and parsed, and the phone query runs only
				// when its value is above zero.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { id }, null);

					while (pCur.moveToNext()) {
						// A Contact is created only when a phone or email row exists, so contacts
						// with no data rows never appear in the list. Two entries both named X
						// with one phone each end up as one X with two phones.
						Contact contact = contactMap.get(name);
						if (contact == null) {
							contact = new Contact(name);
							contactMap.put(name, contact);
						}

						String phoneNo = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Blank numbers are dropped, but the Contact was already created, so it
                        // can exist with hasPhone returning false.
                        if (StringUtils.isNotBlank(phoneNo)){
                            contact.addPhone(phoneNo);
                        }
                    }

					pCur.close();
				}

				// The email query runs for every contact, whatever its phone flag.
				pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { id }, null);
				while (pCur.moveToNext()) {
					Contact contact = contactMap.get(name);
					if (contact == null) {
						contact = new Contact(name);
						contactMap.put(name, contact);
					}

					String email = pCur.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (StringUtils.isNotBlank(email)) {
                        contact.addEmail(email);
                    }
                }

				pCur.close();
			}
		}
		cur.close();

		// HashMap values come back in no set order, which is why doInBackground sorts the list.
		result.addAll(contactMap.values());
		result.trimToSize();
		return result;
	}

	private void updateUi() {
		boolean email = false;
		boolean phone = false;
		List<Contact> list = getCheckedItem();
		for (Contact it : list) {
			if (it.hasEmail()) {
				email = true;
				break;
			}
		}

		for (Contact it : list) {
			if (it.hasPhone()) {
				phone = true;
				break;
			}
		}

		btnSendEmail.setVisibility(email ? View.VISIBLE : View.GONE);
		btnSendSms.setVisibility(phone ? View.VISIBLE : View.GONE);
	}

    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

	/**
	 * onPreExecute and onPostExecute run on the UI thread and show and hide the loading dialog,
	 * while doInBackground does the content-resolver queries off that thread.
	 */
	private class GetContactTask extends AsyncTask<Void, Void, List<Contact>> {
		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected List<Contact> doInBackground(Void... params) {
			List<Contact> list = getAllContact();
			Collections.sort(list, new Comparator<Contact>() {

				@Override
				public int compare(Contact c1, Contact c2) {
					// Compares names case-insensitively, so "anna" and "Bob" sort as anna, Bob.
					return c1.name.compareToIgnoreCase(c2.name);
				}
			});

			return list;
		}

		@Override
		public void onPostExecute(List<Contact> list) {
			hideAlertDialog();
			if (list != null) {
				setContactList(list);
			}
		}
	}

	/**
	 * Both address lists stay null until the first add, so callers check hasPhone or hasEmail
	 * before they use getPhones or getEmails.
	 */
	private static class Contact {
		private final String name;

		private List<String> phones;

		private List<String> emails;

		public Contact(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List<String> getPhones() {
			return phones;
		}

		public List<String> getEmails() {
			return emails;
		}

		public boolean hasPhone() {
			return phones != null && phones.size() != 0;
		}

		public boolean hasEmail() {
			return emails != null && emails.size() != 0;
		}

		public void addPhone(String phone) {
			if (phones == null) {
				phones = new ArrayList<String>();
			}
			phones.add(phone);
		}

		public void addEmail(String email) {
			if (emails == null) {
				emails = new ArrayList<String>();
			}
			emails.add(email);
		}

		@Override
		public String toString() {
			// ArrayAdapter renders each row from toString, so the row text is the display name.
			return getName();
		}
	}

	private class ContactAdapter extends ArrayAdapter<Contact> {
		/**
		 * Holds every contact ever added, unaffected by filtering, so getItemById still finds
		 * checked contacts that the filter has hidden.
		 */
		private final ArrayList<Contact> list = new ArrayList<Contact>();

		public ContactAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_multiple_choice);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			// Contact does not override hashCode, so the id is the object's identity hash; a
			// position past the current count falls back to the position itself.
			return position < getCount() ? getItem(position).hashCode() : position;
		}

		@Override
		public void add(Contact item) {
			super.add(item);

			// contains compares by identity here, so the same Contact object is never stored
			// twice.
			if (!list.contains(item)) {
				list.add(item);
			}
		}

		/**
		 * Scans linearly for the contact whose hash code equals the id and returns null if none
		 * matches.
		 */
		public Contact getItemById(long id) {
			for (Contact it : list) {
				if (it.hashCode() == id) {
					return it;
				}
			}
			return null;
		}
	}
}
