/*
 * Base for the app's activities. It records the UI thread and a Handler in onCreate, locks the
 * screen to portrait and applies the app locale. It holds at most one visible dialog in
 * mAlertDialog: every show method first calls hideAlertDialog and then stores the new dialog, and
 * the dialog is also dismissed in onDestroy. The network and keyboard helpers use the injected
 * ConnectivityManager and InputMethodManager.
 */
package com.draletor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@EBean
public class BaseActivity extends FragmentActivity {
	public interface OnItemClickDialogListener {
		void onItemClick(BaseAdapter adapter, int position, long id, Object item);
	}

	/**
	 * Created in onCreate on the UI thread, so Runnables posted to it run on that thread.
	 */
	protected Handler mUiHandler;
	private Thread mUiThread;
	protected AlertDialog mAlertDialog;

	@SystemService
	protected ConnectivityManager mConnectivityManager;

	@SystemService
	protected InputMethodManager mInputManager;

	/**
	 * A ready-made callback for dialog buttons that should close the activity.
	 */
	protected Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	public void hideAlertDialog() {
		// The reference is cleared only when the dialog was showing. A dialog that was already
		// dismissed stays referenced until the next show method replaces it.
		if ((mAlertDialog != null) && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	public void hideKeyboard() {
		mInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Returns false when no manager was injected or there is no active network. A connection still
	 * being set up counts as online.
	 */
	public boolean isOnline() {
		boolean ret = false;
		if (mConnectivityManager != null) {
			NetworkInfo nInfo = mConnectivityManager.getActiveNetworkInfo();
			if (nInfo != null) {
				if (nInfo.isConnectedOrConnecting())
					ret = true;
			}
		}
		return ret;
	}

	public boolean isUiThread() {
		// Compares with the thread that ran onCreate. Before onCreate, mUiThread is null and this
		// returns false.
		return Thread.currentThread() == mUiThread;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUiThread = Thread.currentThread();
		mUiHandler = new Handler();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The locale stored in MyApp.sLocale is applied again on every creation, including
		// recreation after a configuration change.
		MyApp.changeLocale(MyApp.sLocale);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideKeyboard();
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so that no dialog window outlives the activity.
		hideAlertDialog();
		super.onDestroy();
	}

	public void showInfoDialog(final int messageResId) {
		showInfoDialog(messageResId, null);
	}

	public void showInfoDialog(final int messageResId, final Runnable OkEvent) {
		showInfoDialog(getString(messageResId), OkEvent);
	}

	public void showInfoDialog(final String message) {
		showInfoDialog(message, null);
	}

	/**
	 * Not cancelable, so only the OK button closes it. okEvent runs after the dismiss, and a null
	 * message shows as empty text.
	 */
	public void showInfoDialog(final @Nullable String message, final @Nullable Runnable okEvent) {
		hideAlertDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringUtils.defaultString(message))
				.setCancelable(false)
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
								if (okEvent != null) {
									okEvent.run();
								}
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	public void showListDialog(final int titleResId, final @NonNull BaseAdapter adapter, final @NonNull OnItemClickDialogListener listener) {
		showListDialog(getString(titleResId), adapter, listener);
	}

	/**
	 * A blank or null title leaves the dialog untitled. Back or an outside touch closes it without
	 * calling the listener.
	 */
	public void showListDialog(final @Nullable String title, final @NonNull BaseAdapter adapter,
	        final @NonNull OnItemClickDialogListener listener) {
		hideAlertDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (StringUtils.isNotBlank(title)) {
			builder.setTitle(title);
		}
		builder.setCancelable(true).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int item) {
						// mAlertDialog is this list dialog, since it was stored just after
						// creation. It is closed before the listener runs, so the listener can
						// open another dialog right away.
						mAlertDialog.cancel();
						listener.onItemClick(adapter, item, adapter.getItemId(item), adapter.getItem(item));
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	public void showLoadingDialog(int messageResId) {
		showLoadingDialog(getString(messageResId));
	}

	/**
	 * The user cannot cancel it, so the caller must close it with hideAlertDialog or by showing
	 * another dialog.
	 */
	public void showLoadingDialog(final @Nullable String message) {
		hideAlertDialog();
		mAlertDialog = new ProgressDialog(this, R.style.CustomDialog);
		mAlertDialog.setMessage(StringUtils.defaultString(message));
		mAlertDialog.setCancelable(false);
		// Must run before show: Android refuses window feature requests once the content has been
		// set.
		mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mAlertDialog.show();
	}

	public void showQuestionDialog(final int questionResId, final Runnable okEvent) {
		showQuestionDialog(getString(questionResId), okEvent);
	}

	public void showQuestionDialog(final int questionResId, final Runnable okEvent, Runnable notEvent, final int okButtonTextResId,
			final int notButtonTextResId) {
		showQuestionDialog(getString(questionResId), okEvent, notEvent, getString(okButtonTextResId), getString(notButtonTextResId),
				android.R.drawable.ic_dialog_alert);
	}

	public void showQuestionDialog(final int questionResId, final Runnable okEvent, Runnable notEvent, final int okButtonTextResId,
			final int notButtonTextResId, int iconResId) {
		showQuestionDialog(getString(questionResId), okEvent, notEvent, getString(okButtonTextResId), getString(notButtonTextResId), iconResId);
	}

	/**
	 * Uses OK and Cancel as the button texts and the system alert icon, with no callback for the
	 * negative button.
	 */
	public void showQuestionDialog(final String question, final Runnable okEvent) {
		showQuestionDialog(question, okEvent, null, getString(R.string.ok), getString(R.string.cancel), android.R.drawable.ic_dialog_alert);
	}

	public void showQuestionDialog(final @Nullable String question, final @Nullable Runnable okEvent, final @Nullable Runnable notEvent,
			final @Nullable String okButtonText, final @Nullable String notButtonText, final int iconResId) {
		hideAlertDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An iconResId of 0 means the dialog has no icon.
		if (iconResId != 0) {
			builder.setIcon(iconResId);
		}
		builder.setCancelable(false).setMessage(StringUtils.defaultString(question))
				.setPositiveButton(StringUtils.defaultString(okButtonText), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (okEvent != null) {
							okEvent.run();
						}
					}
				}).setNegativeButton(StringUtils.defaultString(notButtonText), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (notEvent != null) {
							notEvent.run();
						}
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
}
