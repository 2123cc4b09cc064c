/*
 * Tests the rating screen, which is started with an order id and a driver Uid through its intent
 * builder; rate() sets the stars and comment and presses OK. An executed order's rating is sent
 * with the stars, comment and driver Uid, marks the local history row as rated and, after its
 * dialog, leads to the main screen. An order not yet executed is refused and the screen stays
 * open; a server that does not answer gives the connection-error dialog.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.draletor.activity.MainActivity_;
import com.draletor.activity.R;
import com.draletor.activity.RatingActivity_;
import com.draletor.service.model.OrderStatusEnum;
import com.draletor.service.model.Price;
import com.draletor.sql.HelperFactory;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RatingTest extends OrderFlowBase {

	private RatingActivity_ rate(int id, String driver, int stars, String comment) {
		// The order id and driver Uid travel as mOrderId and mDriverUid, the same extras the
		// status screen sets when it opens this screen.
		Intent intent = new RatingActivity_.IntentBuilder_(app).mOrderId(id).mDriverUid(driver).get();
		RatingActivity_ rating = start(RatingActivity_.class, intent);
		((RatingBar) rating.findViewById(R.id.ratingDriver)).setRating(stars);
		((EditText) rating.findViewById(R.id.editComment)).setText(comment);
		rating.findViewById(R.id.btnOk).performClick();
		return rating;
	}

	@Test
	public void theDriversStarsAndCommentAreSent() throws Exception {
		int id = orderOf(order()).Id;
		Price price = assign(priceList.get());
		// The server must report OrderExecuted before it accepts the rating.
		while (serverStep(id).Status != OrderStatusEnum.OrderExecuted)
			;
		RatingActivity_ rating = rate(id, price.Uid, 4, "Спасибо");
		waitFor(() -> string(R.string.your_review_add).equals(dialogMessage()));
		JsonObject sent = standIns().taxi().lastRequest("SetRating");
		assertEquals(4, sent.get("DriverRating").getAsInt());
		assertEquals("Спасибо", sent.get("Comment").getAsString());
		assertEquals(price.Uid, sent.get("DriverUid").getAsString());
		assertTrue(HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(id).Rate);
		// Closing the answer dialog finishes the screen and opens the main screen.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(rating.isFinishing());
		assertEquals(MainActivity_.class, next(rating));
	}

	@Test
	public void aRefusalOrNoAnswerIsShown() throws Exception {
		// an order that no driver has executed yet cannot be rated
		int id = orderOf(order()).Id;
		RatingActivity_ refused = rate(id, "drv-1", 5, "");
		waitFor(() -> string(R.string.your_review_not_add).equals(dialogMessage()));
		assertFalse(HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(id).Rate);
		assertFalse(refused.isFinishing());

		// An address with no server behind it, so the second request gets no answer at all.
		client.setUrl("http://127.0.0.1:1");
		rate(id, "drv-1", 5, "");
		waitFor(() -> string(R.string.services_connection_error).equals(dialogMessage()));
	}
}
