/*
 * Holds a street, building and porch entered in three text fields, filled by hand, from a device
 * location resolved in a background task, or from an address handed back by a map screen. A
 * resolved address is kept together with its coordinates, and its street is shown with a trailing
 * asterisk. Any text change made outside setAddress(Address) drops that address and zeroes the
 * coordinates. As a result, isAddressFromCoordinates and getStreet only reflect a resolved point
 * while the fields are untouched. Host code reads results through the getters and checks input
 * with validateAddress.
 */
package com.draletor.activity.fragment;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.googlecode.androidannotations.annotations.AfterTextChange;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.activity.AddressMapActivity_;
import com.draletor.activity.BaseActivity;
import com.draletor.activity.R;
import com.draletor.client.Client;
import com.draletor.service.model.Street;
import com.draletor.utils.GetAddressFromLocation;
import com.draletor.web.google.map.model.Address;
import com.draletor.web.google.map.model.AddressTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@EFragment(R.layout.address_edit_fragment)
public class AddressEditFragment extends Fragment {

	/**
	 * Request code that addressMapClick passes to startForResult.
	 */
	public static final int ADDRESS_MAP_CODE_REQUEST = 0;
	public static final String FRAGMENT_ID_EXTRAS_NAME = "IdExtras";
	
	public static final String TAG = AddressEditFragment.class.getSimpleName();

	@ViewById(R.id.editStreet)
	protected AutoCompleteTextView mEtStreet;
	@ViewById(R.id.editBuilding)
	protected EditText mEtBuilding;
	@ViewById(R.id.editPorch)
	protected EditText mEtPorch;
	
	@Bean
	protected Client client;

	/**
	 * Coordinates of the last resolved address; 0,0 means none, which is how clearAddress,
	 * addressChange and isAddressFromCoordinates treat it.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * Last resolved address, or null once any field is edited by hand; getStreet prefers its route
	 * over the typed text.
	 */
	private Address address;
	/**
	 * True only while setAddress(Address) writes the fields, so addressChange leaves address and
	 * coordinates intact during those programmatic edits.
	 */
	private boolean broadcasting;
	
	
	/**
	 * Listeners are attached here, after the annotated views are bound; all three fields share one
	 * listener, which only ever edits the street field.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mEtStreet.setOnFocusChangeListener(focusListener);
		mEtBuilding.setOnFocusChangeListener(focusListener);
		mEtPorch.setOnFocusChangeListener(focusListener);
	}
	
  private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				 String str = mEtStreet.getText().toString();
				 final String positionOnMap = getResources().getString(R.string.position_on_map);
				 // The placeholder text is cleared; otherwise a street containing '*' loses its
				 // last character, e.g. "Main St*" becomes "Main St". This setText runs outside a
				 // broadcasting block, so addressChange also drops the stored address and
				 // coordinates.
				 if(positionOnMap.equals(str)){
					 mEtStreet.setText("");
				 }else if(str.contains("*")){
					 mEtStreet.setText(str.substring(0, str.length()-1));
				 }
			}
		
		}
	};

	/**
	 * Starts the lookup in the background; GetAddressTask shows a loading dialog first and fills
	 * the fields from the first result.
	 */
	public void fillFromLocation(@NonNull Location location) {
		new GetAddressTask().execute(location);
	}

	/**
	 * Clears everything first, so an intent without an "AddressExtras" address leaves the fields
	 * empty and the coordinates at 0,0.
	 */
	public void performActivityResult(@NonNull Intent data) {
		clearAddress();
		Address adr = (Address) data.getSerializableExtra("AddressExtras");
		if (adr != null) {
			setAddress(adr);
		}		
	}

	/**
	 * Returns error messages, or null when nothing is missing. A blank street adds one message. A
	 * building is required unless the street contains the '*' that setAddress(Address) appends, so
	 * a blank street with a blank building yields two messages.
	 */
	@Nullable
	public String[] validateAddress() {
		List<String> result = new ArrayList<String>(2);

		String street = mEtStreet.getText().toString();
		String building = mEtBuilding.getText().toString();
		if (StringUtils.isBlank(street)) {
			result.add(getString(R.string.enter_address_from));
		}
		if (!street.contains("*") && StringUtils.isBlank(building)) {
			result.add(getString(R.string.enter_building_from));
		}

		return result.size() == 0 ? null : result.toArray(new String[0]);
	}

	/**
	 * Each setText fires addressChange with broadcasting false, nulling address and zeroing
	 * coordinates; the coordinate assignments that follow then restore the given values, leaving
	 * address null.
	 */
	public void setAddress(String street, String building, String porch, double latitude, double longitude) {
		mEtStreet.setText(street);
		mEtBuilding.setText(building);
		mEtPorch.setText(porch);
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/**
	 * The intersection bound is what AutoCompleteTextView.setAdapter accepts.
	 */
	public <T extends ListAdapter & Filterable> void setAutocompleteAdapter(T adapter) {
		mEtStreet.setAdapter(adapter);
	}

	/**
	 * Binds the background location lookup to this fragment's views and to its host activity,
	 * which must be a BaseActivity.
	 */
	private class GetAddressTask extends GetAddressFromLocation {

		@Override
		protected void onPreExecute() {
			((BaseActivity)getActivity()).showLoadingDialog(R.string.determine_your_location);
		}

		@Override
		public void onPostExecute(List<Address> addresses) {
			// The fragment may be detached by the time the lookup finishes; in that case no dialog
			// or view is touched.
			if (getActivity() == null)
		        return;
			((BaseActivity)getActivity()).hideAlertDialog();
			clearAddress();
			// Only the first address is used; a null or empty result leaves the fields cleared and
			// logs a warning.
			if (addresses != null && addresses.size() > 0) {
				setAddress(addresses.get(0));
			} else {
				Log.w(TAG, "GetAddressTask returned empty list");
			}
		}
	}

	/**
	 * Shows a resolved address. The street gets the route plus '*', or the placeholder plus '*'
	 * when there is no route. The building gets the street number, and the coordinates come from
	 * the address location, or 0,0 if it has none. broadcasting stays true throughout so these
	 * edits keep address set.
	 */
	@SuppressWarnings("unchecked")
	private void setAddress(Address address) {
		this.address = address;
		broadcasting = true;
		mEtBuilding.setText("");
		mEtPorch.setText("");
		
		// defaultString maps a null route to an empty string, which then selects the placeholder.
		String route = StringUtils.defaultString(address.getFormattedAddress(AddressTypeEnum.route, true));
		if (route == null || route.length() == 0) {
			route = getResources().getString(R.string.position_on_map);
		}
    // The adapter is detached while the text is set, so no autocomplete filtering runs on it, then
    // reattached; the cast assumes an ArrayAdapter of Street.
    ArrayAdapter<Street> adapter = (ArrayAdapter<Street>) mEtStreet.getAdapter();
		mEtStreet.setAdapter(null);
		mEtStreet.setText(route + "*");
		setAutocompleteAdapter(adapter);
		
		
		mEtBuilding.setText(StringUtils.defaultString(address.getFormattedAddress(AddressTypeEnum.street_number, true)));
		mEtPorch.setText("");
		com.draletor.web.google.map.model.Location loc = address.getLocation();
		if (loc != null) {
			mLatitude = loc.getLatitude();
			mLongitude = loc.getLongitude();
		} else {
			mLatitude = mLongitude = 0;
		}
		broadcasting = false;
	}

	/**
	 * Empties the fields and zeroes coordinates; unless broadcasting is set, the setText calls
	 * also null address through addressChange.
	 */
	private void clearAddress() {
		mEtStreet.setText("");
		mEtBuilding.setText("");
		mEtPorch.setText("");
		mLatitude = mLongitude = 0;
	}

	/**
	 * The stored route has no '*' marker; once address is null the raw field text is returned,
	 * marker included if present.
	 */
	public String getStreet() {
		return address != null ? StringUtils.defaultString(address.getFormattedAddress(AddressTypeEnum.route, true)) : mEtStreet.getText().toString();
	}

	public String getBuilding() {
		return mEtBuilding.getText().toString();
	}

	public String getPorch() {
		return mEtPorch.getText().toString();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Runs after any text change in the three fields, so hand edits never leave stale coordinates
	 * or a stale address behind.
	 */
	@AfterTextChange({ R.id.editStreet, R.id.editBuilding, R.id.editPorch })
	protected void addressChange() {
		if (!broadcasting) {
			mLatitude = mLongitude = 0;
			address = null;
		}
	}

	/**
	 * Opens the map screen for a result, passing this fragment's id and the coordinates saved in
	 * Client as the starting point.
	 */
	@Click(R.id.address_view)
	protected void addressMapClick() {
		new AddressMapActivity_.IntentBuilder_(getActivity()).fragmentId(getId())
			.startLatitude(client.getAddressLatitude()).startLongitude(client.getAddressLongitude())
			.startForResult(ADDRESS_MAP_CODE_REQUEST);
	}
	public EditText getStreetEditText(){
		return mEtStreet;
	}
	
	public EditText getBuildingEditText(){
		return mEtBuilding;
	}
	
	public EditText getPorchEditText(){
		return mEtPorch;
	}
	
	/**
	 * True when either coordinate is nonzero; a point exactly at 0,0 counts as having no
	 * coordinates.
	 */
	public boolean isAddressFromCoordinates(){
		return mLatitude != 0.0 || mLongitude != 0.0;
	}
}
