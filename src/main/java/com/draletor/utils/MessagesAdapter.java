/*
 * List adapter that binds each DeveloperMessageModel to a message_row view, filling its date and
 * text labels.
 */
package com.draletor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draletor.activity.R;
import com.draletor.service.model.DeveloperMessageModel;

import java.util.List;

/**
 * Shows the messages exchanged with the developers, each with its date and text.
 */
public class MessagesAdapter extends ArrayAdapter<DeveloperMessageModel> {

	public MessagesAdapter(Context context, List<DeveloperMessageModel> messages) {
		super(context, R.layout.message_row, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a null convertView inflates a new one.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView adds the row itself; parent still
			// supplies the layout parameters.
			row = inflater.inflate(R.layout.message_row, parent, false);
		}
		// Both labels are rewritten on every call, so a recycled row never shows the previous
		// message.
		DeveloperMessageModel item = getItem(position);
		((TextView) row.findViewById(R.id.tvMsgDate)).setText(item.Date);
		((TextView) row.findViewById(R.id.tvMsgText)).setText(item.Text);
		return row;
	}
}
