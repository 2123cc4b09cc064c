/*
 * Shows a dialog with no title bar that holds a message and a button, and the button's clicks go
 * to the listener given at construction. setMessage may be called before or after the dialog's
 * views exist: the resource id is stored, and onCreate applies it once the label is found.
 */
package com.draletor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draletor.activity.R;

public class WaitGpsDialog extends Dialog {
	private int messageResId;
	private TextView lblMessage;
	private Button btnManuallyEnter;
	private final View.OnClickListener manuallyEnterClick;

	public WaitGpsDialog(Context context, final View.OnClickListener manuallyEnterClick) {
		super(context);
		this.manuallyEnterClick = manuallyEnterClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature request after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wait_gps_dialog);

		lblMessage = (TextView) findViewById(R.id.lblMessage);
		// Zero means no message was set, so the layout's own text stays.
		if (messageResId != 0)
			lblMessage.setText(messageResId);

		btnManuallyEnter = (Button) findViewById(R.id.btnManuallyEnter);
		if (manuallyEnterClick != null)
			btnManuallyEnter.setOnClickListener(manuallyEnterClick);

		// The back key and outside taps won't dismiss it; it stays until code closes it.
		setCancelable(false);
	}

	public void setMessage(int messageResId) {
		this.messageResId = messageResId;
		// Before onCreate the label is null, so the id is only stored and onCreate applies it
		// later.
		if (lblMessage != null && this.messageResId != 0)
			lblMessage.setText(this.messageResId);
	}
}
