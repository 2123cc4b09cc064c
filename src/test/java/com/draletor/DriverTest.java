/*
 * Checks the driver profile screen, opened by an intent carrying a driver UID, and the map of
 * drivers. Each test gets its own StandIns instance, so drivers rated or moved elsewhere do not
 * show here. info() starts the profile and waits until no ProgressDialog is shown, so callers can
 * read views and dialogs at once. The map test enables GPS in the shadow LocationManager and feeds
 * a location. It then reads the recorded GetDriverLocation request and checks that location
 * listeners exist only while the activity is resumed.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.draletor.activity.DriverInfoActivity_;
import com.draletor.activity.DriversMapActivity_;
import com.draletor.activity.R;
import com.draletor.stubs.StandIns;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/** The driver's profile screen and the map of the drivers near the device. */
public class DriverTest extends AppTestBase {
	/** The order tests rate drivers and move them: these tests read the drivers as the data file has them. */
	private StandIns fresh;

	@Before
	public void freshStandIn() {
		fresh = StandIns.start(0);
		// Pointing the client at the new instance's url() makes every screen in the test send its
		// requests there.
		client.setUrl(fresh.url());
	}

	@After
	public void stopStandIn() {
		fresh.stop();
	}

	private DriverInfoActivity_ info(String driverUid) throws Exception {
		Intent intent = new DriverInfoActivity_.IntentBuilder_(app).driverUid(driverUid).get();
		DriverInfoActivity_ activity = start(DriverInfoActivity_.class, intent);
		// Waits only for the progress dialog to go, so an error AlertDialog can stay open for the
		// caller to check.
		waitFor(() -> !(dialog() instanceof ProgressDialog));
		return activity;
	}

	@Test
	public void driverInfoShowsTheProfileAndPhotos() throws Exception {
		DriverInfoActivity_ activity = info("drv-1");
		assertEquals("drv-1", fresh.taxi().lastRequest("DriverProfile").get("DriverUid").getAsString());
		List<String> texts = texts(activity);
		assertTrue(texts.toString(), texts.contains("2012 Toyota Camry, белая"));
		assertTrue(texts.contains(string(R.string.rating) + " 4.7"));
		assertTrue(texts.contains(string(R.string.car_number) + " А101АА77"));
		// Unlike rating and car number, the completed-orders label is joined to its count with no
		// space.
		assertTrue(texts.contains(string(R.string.completed_orders) + "120"));
		final int[] photos = { R.id.ivInfoCarPhoto, R.id.ivInfoDriverPhoto, R.id.ivInfoDocumetsPhoto, R.id.ivInfoNumberPhoto };
		// The photos arrive after the texts, so this polls until all four ImageViews have a
		// drawable.
		waitFor(() -> {
			for (int id : photos)
				if (((ImageView) activity.findViewById(id)).getDrawable() == null)
					return false;
			return true;
		});
	}

	@Test
	public void driverInfoRulesAndErrors() throws Exception {
		DriverInfoActivity_ unrated = info("drv-3");
		// For this driver the rating line is GONE while the order count stays VISIBLE.
		assertEquals(View.GONE, unrated.findViewById(R.id.tvInfoRating).getVisibility());
		assertEquals(View.VISIBLE, unrated.findViewById(R.id.tvInfoNumOrders).getVisibility());

		DriverInfoActivity_ unknown = info("drv-9");
		assertEquals("Водитель drv-9 не найден", dialogMessage());
		// For an unknown driver the negative button finishes the screen, while after a connection
		// error the same button leaves it open.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(unknown.isFinishing());

		client.setUrl("http://127.0.0.1:1");
		DriverInfoActivity_ offline = info("drv-1");
		assertEquals(string(R.string.services_connection_error), dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offline.isFinishing());
	}

	@Test
	public void driversMapShowsTheDriversNearTheDevice() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<DriversMapActivity_> controller = Robolectric.buildActivity(DriversMapActivity_.class).setup();
		MapView map = controller.get().findViewById(R.id.map);
		// Overlay index 1 is taken as the marker overlay, and the cast fails if the map's overlay
		// order changes.
		ItemizedIconOverlay<?> markers = (ItemizedIconOverlay<?>) map.getOverlays().get(1);
		// Five markers are shown before any device location is known.
		waitFor(() -> markers.size() == 5);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.7558);
		here.setLongitude(37.6173);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		// Polls until a GetDriverLocation request carries a non-zero latitude, that is, one sent
		// after the simulated fix rather than before it.
		waitFor(() -> fresh.taxi().lastRequest("GetDriverLocation").get("Latitude").getAsDouble() != 0);
		JsonObject request = fresh.taxi().lastRequest("GetDriverLocation");
		assertEquals(55.7558, request.get("Latitude").getAsDouble(), 1e-5);
		assertEquals(37.6173, request.get("Longitude").getAsDouble(), 1e-5);
		// After the located request the overlay again holds five markers, the first titled with a
		// car number.
		waitFor(() -> markers.size() == 5);
		assertEquals("А101АА77", markers.getItem(0).getTitle());
		// the device's location is followed only while the map shows
		controller.pause();
		// Pausing removes the activity's location listener and resuming registers it again, and
		// the last pause leaves none registered.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		controller.pause();
	}
}
