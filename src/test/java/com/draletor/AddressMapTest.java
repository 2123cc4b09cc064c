/*
 * Drives the address map screen, both from the order form and on its own, checking the label that
 * a background lookup fills. The first test follows the request-and-result round trip back into
 * the form. The second shows the map following the device, with the current-location button and a
 * finished touch each bringing a fresh lookup.
 */
package com.draletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draletor.activity.AddressMapActivity_;
import com.draletor.activity.CreateOrderActivity_;
import com.draletor.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddressMapTest extends OrderFlowBase {

	@Test
	public void mapButtonOpensTheMapAndItsOkFillsThatAddress() throws Exception {
		client.setAddressLocation(55.7494, 37.5916);
		CreateOrderActivity_ form = form(false);
		field(form, TO, R.id.address_view).performClick();
		// Peeking leaves the intent queued, so startNext can still take it.
		ShadowActivity.IntentForResult asked = shadowOf(form).peekNextStartedActivityForResult();
		assertEquals(0, asked.requestCode);
		AddressMapActivity_ map = startNext(form, AddressMapActivity_.class);
		TextView label = (TextView) map.findViewById(R.id.lblAddress);
		// The label fills only after a background lookup posts to the main looper, so the test
		// waits for it.
		waitFor(() -> label.getText().length() > 0);
		assertEquals("улица Арбат, 1", label.getText().toString());

		frame(map);
		map.findViewById(R.id.mapOkBtn).performClick();
		waitFor(map::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// Robolectric does not carry results between activities, so the map's result intent is
		// handed to the form by hand.
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The trailing * marks the street as geocoded; only the destination was filled, and the
		// pickup stays empty.
		assertArrayEquals(new String[] { "улица Арбат*", "1", "" }, address(form, TO));
		assertArrayEquals(new String[] { "", "", "" }, address(form, FROM));
	}

	@Test
	public void withoutCoordinatesTheMapFollowsTheDevice() throws Exception {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AddressMapActivity_ map = start(AddressMapActivity_.class);
		TextView label = (TextView) map.findViewById(R.id.lblAddress);
		shadowOf(locations).simulateLocation(location(55.765, 37.605));
		idle();
		assertEquals("", label.getText().toString());
		// idle() alone left the label empty, so the lookup runs after a delay; advancing the
		// looper's clock 3 s lets it fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> label.getText().length() > 0);
		assertEquals("Тверская улица, 1", label.getText().toString());

		// The label is cleared so that each wait below can only succeed on a new lookup.
		label.setText("");
		map.findViewById(R.id.locationCurrent).performClick();
		waitFor(() -> label.getText().length() > 0);
		assertEquals("Тверская улица, 1", label.getText().toString());

		frame(map);
		label.setText("");
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (10, 10) stands for the end of a drag; the refilled label shows the
		// map looks up its centre again.
		map.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> label.getText().length() > 0);
		assertEquals("Тверская улица, 1", label.getText().toString());
	}

	/** Android draws frames, which move the map to where it was sent; Robolectric draws none. */
	static void frame(AddressMapActivity_ map) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Runs the map's pending scroll step, the one a drawn frame would take.
		map.findViewById(R.id.map).computeScroll();
	}
}
