/*
 * Drives the developer messages screen through its views. It starts the activity with or without a
 * stored phone number and waits on the list adapter and any open dialog. It then checks the
 * history after a send, that a whitespace-only text sends nothing, that Back finishes the screen,
 * and which dialog message appears when no number is stored or the URL gets no answer.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.draletor.activity.DeveloperMessagesActivity_;
import com.draletor.activity.R;
import com.draletor.service.model.DeveloperMessageModel;

import org.junit.Test;

/** The developer messages screen: history, sending, Back and the server's refusal. */
public class DeveloperMessagesTest extends AppTestBase {

	@Test
	public void historyIsLoadedAndASentMessageRefreshesIt() throws Exception {
		client.setPhoneNumber("+79164440301");
		DeveloperMessagesActivity_ screen = start(DeveloperMessagesActivity_.class);
		final ListView list = (ListView) screen.findViewById(R.id.lvMesssages);
		EditText text = (EditText) screen.findViewById(R.id.etMsgText);
		// The adapter is set once the history arrives, and a null dialog() means no dialog is
		// still open, so the count of 0 below is the loaded, empty history.
		waitFor(() -> list.getAdapter() != null && dialog() == null);
		assertEquals(0, list.getAdapter().getCount());

		text.setText("Здравствуйте");
		screen.findViewById(R.id.btnSendMsg).performClick();
		// Two rows after the send: the sent text first, then an answer whose Text contains the
		// checked word.
		waitFor(() -> list.getAdapter().getCount() == 2 && dialog() == null);
		assertEquals("Здравствуйте", ((DeveloperMessageModel) list.getAdapter().getItem(0)).Text);
		assertTrue(((DeveloperMessageModel) list.getAdapter().getItem(1)).Text.contains("получено"));

		// a blank message is not sent
		text.setText("   ");
		screen.findViewById(R.id.btnSendMsg).performClick();
		assertNull(dialog());
		// The last recorded GetMessage request still carries the first text, so the blank one sent
		// no request.
		assertEquals("Здравствуйте", standIns().taxi().lastRequest("GetMessage").get("Text").getAsString());

		screen.findViewById(R.id.btnContactsBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void serverRefusalAndNoAnswerShowTheirMessages() throws Exception {
		start(DeveloperMessagesActivity_.class);
		waitFor(() -> "Не указан номер телефона".equals(dialogMessage()));

		client.setPhoneNumber("+79164440302");
		// Nothing answers on port 1 of the loopback address, so loading fails with the connection
		// error dialog.
		client.setUrl("http://127.0.0.1:1");
		start(DeveloperMessagesActivity_.class);
		waitFor(() -> string(R.string.services_connection_error).equals(dialogMessage()));
	}
}
