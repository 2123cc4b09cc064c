/*
 * Shows a dialog for entering the client's phone number. The OK button is enabled once the text is
 * at least 10 characters long. Confirming stores the number in the host activity's client and
 * copies it into that screen's number field. The dialog is not cancelable, so only its buttons
 * close it.
 */
package com.draletor.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draletor.activity.BaseActivity;
import com.draletor.activity.R;
import com.draletor.activity.SettingsActivity;
import com.draletor.client.Client;

import org.apache.commons.lang3.StringUtils;

/**
 * Must be hosted by SettingsActivity. It reads the client from that activity and writes into its
 * etSettingsNumber and btnSettingsSave views.
 */
public class EditNumberDialog extends DialogFragment {

	/**
	 * Compared with the text length, so every character counts, not only digits.
	 */
	private static final int MIN_TEL_NUMBER_DIGITS = 10;
	private static final String KEY_NUMBER_STRING = "number";

	private String mSavedNumber;
	private Client mClient;

	public static EditNumberDialog newInstance(String number) {
		EditNumberDialog dialog = new EditNumberDialog();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_NUMBER_STRING, number);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = ((SettingsActivity)getActivity()).getClient();
		
		mSavedNumber = getArguments().getString(KEY_NUMBER_STRING);
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A window feature must be requested before content is added, and the dialog's content is
		// set only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View v = inflater.inflate(R.layout.dialog_edit_number, null);
		
		final EditText etNumber = (EditText) v.findViewById(R.id.etNumber);
		final Button btnOk = (Button) v.findViewById(R.id.btnNumberDialogOk);
		
	    
		etNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Each edit overwrites the field, so OK always uses the current text.
				mSavedNumber = s.toString();
				
				// For example, "123456789" (9 characters) turns red and disables OK; "1234567890"
				// turns green and enables it.
				if(mSavedNumber.length() >= MIN_TEL_NUMBER_DIGITS) {
					etNumber.setTextColor(getResources().getColor(R.color.text_green));
					btnOk.setEnabled(true);
				} else {
					etNumber.setTextColor(getResources().getColor(R.color.text_red));
					btnOk.setEnabled(false);
				}
				
			}
		});	
		
		v.findViewById(R.id.btnNumberDialogNo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No closes the dialog only when IsFirstRegistration is true; otherwise it shows a
				// prompt and the dialog stays open.
				if(!mClient.IsFirstRegistration()) {
					((BaseActivity)EditNumberDialog.this.getActivity()).showInfoDialog(R.string.confirm_your_number_text);
				} else {
					getDialog().dismiss();	
				}
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejects empty or whitespace-only text. Because OK needs 10 characters, this case
				// is reached with something like ten spaces.
				if(StringUtils.isNotBlank(mSavedNumber)) {
					mClient.setIsFirstRegistration(true);
					mClient.setPhoneNumber(mSavedNumber);
					saveConfirmationToSharedPref(mSavedNumber);

					// Writes straight into the host's views, which is why the host must be
					// SettingsActivity.
					EditNumberDialog.this.getActivity().findViewById(R.id.btnSettingsSave).setEnabled(true);
					((TextView)EditNumberDialog.this.getActivity().findViewById(R.id.etSettingsNumber)).setText(mSavedNumber);
					((TextView)EditNumberDialog.this.getActivity().findViewById(R.id.etSettingsNumber)).setTextColor(getResources().getColor(R.color.text_green));

					getDialog().dismiss();
				} else {
					((BaseActivity)EditNumberDialog.this.getActivity()).showInfoDialog(R.string.empty_confirmation);
				}
			}
		});
		
		// setText fires afterTextChanged, so the initial colour and OK state follow the passed-in
		// number.
		etNumber.setText(mSavedNumber);
		// Puts the cursor after the last character.
		etNumber.setSelection(mSavedNumber.length());

		return v;
	}
	
	/**
	 * Sets the same two client values as the OK handler; nothing else is written.
	 */
	private void saveConfirmationToSharedPref(String num) {
			mClient.setIsFirstRegistration(true);
			mClient.setPhoneNumber(num);
	}
}
