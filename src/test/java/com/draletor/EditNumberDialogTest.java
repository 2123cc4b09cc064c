/*
 * Shows EditNumberDialog over a settings screen whose lists have loaded, then works its OK and No
 * buttons. OK is enabled by the length of the text alone. A non-blank number is stored in the
 * client and in the settings field, and Save is enabled. A blank number, or No while
 * IsFirstRegistration is false, keeps the dialog open with a message.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draletor.activity.R;
import com.draletor.activity.SettingsActivity_;
import com.draletor.dialog.EditNumberDialog;

import org.junit.Before;
import org.junit.Test;

/** The number dialog on the settings screen that hosts it. */
public class EditNumberDialogTest extends AppTestBase {
	private SettingsActivity_ settings;

	@Before
	public void openSettings() throws Exception {
		settings = start(SettingsActivity_.class);
		waitForSettingsLists(settings);
	}

	private Dialog show(String number) {
		EditNumberDialog fragment = EditNumberDialog.newInstance(number);
		fragment.show(settings.getSupportFragmentManager(), "number");
		// show() commits a fragment transaction that runs later, so idle() is needed before
		// getDialog() returns the shown dialog.
		idle();
		return fragment.getDialog();
	}

	@Test
	public void okStoresTheNumberOnTheSettingsScreen() {
		View save = settings.findViewById(R.id.btnSettingsSave);
		// Save is disabled first, so its being enabled after OK can only come from the dialog.
		save.setEnabled(false);
		Dialog dialog = show("+7916");
		TextView ok = dialog.findViewById(R.id.btnNumberDialogOk);
		assertFalse(ok.isEnabled());
		((EditText) dialog.findViewById(R.id.etNumber)).setText("+79161234567");
		assertTrue(ok.isEnabled());
		ok.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("+79161234567", client.getPhoneNumber());
		assertEquals("+79161234567", ((TextView) settings.findViewById(R.id.etSettingsNumber)).getText().toString());
		assertTrue(save.isEnabled());
	}

	@Test
	public void lengthBlankAndNo() {
		client.setPhoneNumber("+79160000000");
		Dialog dialog = show("");
		EditText number = dialog.findViewById(R.id.etNumber);
		TextView ok = dialog.findViewById(R.id.btnNumberDialogOk);
		// Nine characters keep OK disabled and ten spaces enable it, so the check counts
		// characters, not content.
		number.setText("123456789");
		assertFalse(ok.isEnabled());
		number.setText("          ");
		assertTrue(ok.isEnabled());
		ok.performClick();
		// The blank text is refused only at the click: a message shows, the dialog stays and the
		// stored number is unchanged.
		assertEquals(string(R.string.empty_confirmation), dialogMessage());
		assertTrue(dialog.isShowing());
		assertEquals("+79160000000", client.getPhoneNumber());

		// No is refused while IsFirstRegistration is false and closes the dialog once it is true.
		client.setIsFirstRegistration(false);
		dialog.findViewById(R.id.btnNumberDialogNo).performClick();
		assertEquals(string(R.string.confirm_your_number_text), dialogMessage());
		assertTrue(dialog.isShowing());
		client.setIsFirstRegistration(true);
		dialog.findViewById(R.id.btnNumberDialogNo).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
