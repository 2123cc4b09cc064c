/*
 * Lets the user pick a point on an osmdroid map and returns the address found there. afterView
 * sets up the map and a location overlay, then centres the map either on the start coordinates
 * passed in or on the device's position. Each finger release on the map and each recentring starts
 * a non-finishing UpdateAddressTask for the map centre, which shows the address in lblAddress. The
 * OK button starts a finishing task for the map centre, which puts the first address found in the
 * result intent and closes the activity. waitAddress is shared between these tasks and the lookup
 * trigger.
 */
package com.draletor.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.utils.GetAddressFromLocation;
import com.draletor.web.google.map.model.Address;
import com.draletor.web.google.map.model.AddressTypeEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

@EActivity(R.layout.address_map_activity)
public class AddressMapActivity extends BaseActivity {
	public static final String ADDRESS_EXTRAS_NAME = "AddressExtras";

	private static final long GPS_TIME_UPDATE_MS = 3000;

	/**
	 * Returned unchanged under "IdExtras" so the caller can tell which of its fragments asked for
	 * the address.
	 */
	@Extra
	protected int fragmentId;

	@Extra
	protected float startLatitude;

	@Extra
	protected float startLongitude;

	@ViewById(R.id.zoomControls)
	protected ZoomControls mZoomControls;

	@ViewById(R.id.lblAddress)
	protected TextView lblAddress;

	@ViewById(R.id.map)
	protected MapView mMap;

	private MyLocationOverlay myLocationOverlay;
	/**
	 * True while a non-finishing lookup runs. Only non-finishing tasks set or clear it, so the OK
	 * task runs even while a display lookup is pending.
	 */
	private boolean waitAddress = false;

	private final Handler handler = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		mMap.getController().setZoom(15);
		// Relies on afterView having already created myLocationOverlay, or this call fails on
		// null.
		myLocationOverlay.enableMyLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	@Click(R.id.locationCurrent)
	protected void myLocationClick() {
		setMapLocation(myLocationOverlay.getMyLocation());
	}

	@Click(R.id.mapOkBtn)
	protected void okClick() {
		new UpdateAddressTask(true).execute(geoToLoc(getMapCenter()));
	}

	@AfterViews
	protected void afterView() {
		mMap.setMultiTouchControls(true);
		mMap.setUseDataConnection(true);
		mMap.getController().setZoom(15);

		myLocationOverlay = new MyLocationOverlay(this, mMap);
		myLocationOverlay.setEnabled(true);
		myLocationOverlay.enableFollowLocation();
		myLocationOverlay.setLocationUpdateMinDistance(0);// 0m
		myLocationOverlay.setLocationUpdateMinTime(GPS_TIME_UPDATE_MS);// 3s
		myLocationOverlay.setDrawAccuracyEnabled(true);
		mMap.getOverlays().add(myLocationOverlay);

		// A zero in either coordinate counts as no start point: a start of (0.0, 30.5) falls
		// through to the GPS branch.
		if (startLatitude != 0 && startLongitude != 0) {
			setMapLocation(new GeoPoint(startLatitude, startLongitude));
		} else {
			// Gives the overlay one update interval to get a fix. If there is still none,
			// setMapLocation gets null and the map stays where it is.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setMapLocation(myLocationOverlay.getMyLocation());
				}
			}, GPS_TIME_UPDATE_MS);
		}

		mMap.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateAddressDisplayed(getMapCenter());
				}
				// Returning false leaves the event to the map, so panning and pinch zoom still
				// work; the lookup only runs on the final ACTION_UP.
				return false;
			}
		});
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.getController().zoomIn();
			}
		});
		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.getController().zoomOut();
			}
		});
	}

	/**
	 * The constructor's flag picks the mode: finishing tasks show a blocking loading dialog and
	 * end the activity, and the others update lblAddress.
	 */
	public class UpdateAddressTask extends GetAddressFromLocation {
		private final boolean finishing;

		public UpdateAddressTask(boolean finishing) {
			this.finishing = finishing;
		}

		@Override
		protected void onPreExecute() {
			if (finishing) {
				showLoadingDialog(R.string.wait);
			} else {
				waitAddress = true;
			}
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			if (finishing) {
				hideAlertDialog();
				Intent data = new Intent();
				data.putExtra("IdExtras", fragmentId);
				// With no result the intent still goes back as RESULT_OK with only "IdExtras", so
				// callers must handle a missing address extra.
				if ((result != null) && (result.size() != 0)) {
					data.putExtra(ADDRESS_EXTRAS_NAME, result.get(0));
				}
				setResult(RESULT_OK, data);
				finish();
			} else {
				waitAddress = false;
				if ((result != null) && (result.size() != 0)) {
					// Only the first result is shown, formatted with the street_address, route and
					// street_number types. defaultString turns a null text into an empty label.
					String adr = result.get(0).getFormattedAddress(
							new AddressTypeEnum[] { AddressTypeEnum.street_address, AddressTypeEnum.route,
									AddressTypeEnum.street_number }, true);
					lblAddress.setText(StringUtils.defaultString(adr));
				} else {
					lblAddress.setText("");
				}
			}
		}
	}

	/**
	 * A null point, such as no location fix yet, is ignored: the map does not move and no lookup
	 * starts.
	 */
	private void setMapLocation(IGeoPoint loc) {
		if (loc != null) {
			mMap.getController().animateTo(loc);
			mMap.getController().setZoom(15);
			mMap.invalidate();
			updateAddressDisplayed(loc);
		}
	}

	private void updateAddressDisplayed(IGeoPoint loc) {
		// A request that comes in while a lookup is pending is dropped, not queued, so the label
		// can lag behind the final map position.
		if (!waitAddress) {
			if (loc != null) {
				new UpdateAddressTask(false).execute(geoToLoc(loc));
			} else {
				Log.e("AddressMapActivity", "updateAddressDisplayed loc == null");
			}
		}
	}

	private Location geoToLoc(IGeoPoint loc) {
		Location result = new Location("");
		// osmdroid gives microdegrees as ints. For example, 55751244 / 1E6 gives 55.751244
		// degrees.
		result.setLatitude(loc.getLatitudeE6() / 1E6);
		result.setLongitude(loc.getLongitudeE6() / 1E6);
		return result;
	}

	@NonNull
	private IGeoPoint getMapCenter() {
		// The centre pixel of the view: on a 480x800 map this is (240, 400), turned into
		// coordinates by the current projection.
		int i = mMap.getWidth() / 2;
		int j = mMap.getHeight() / 2;
		IGeoPoint ret = mMap.getProjection().fromPixels(i, j);
		if (ret == null) {
			throw new RuntimeException("getMapCenter return null");
		}
		return ret;
	}
}
