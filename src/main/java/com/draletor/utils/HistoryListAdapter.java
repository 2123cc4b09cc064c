/*
 * Renders stored order history rows, each with the creation time, a start line, a destination line
 * and a favorite marker. Rows are inflated once and their child views cached in a ViewHolder on
 * the row's tag. Because rows are recycled, every visible part is rewritten on each bind.
 */
package com.draletor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletor.activity.R;
import com.draletor.sql.model.HistoryModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class HistoryListAdapter extends ArrayAdapter<HistoryModel> {
	private final SimpleDateFormat df;
	private String fromText;
	private String toText;

	public HistoryListAdapter(Context context, List<HistoryModel> history) {
		super(context, R.layout.history_address_row, history);
		// The time shows day, month, hour and minute with no year; the from and to labels are read
		// once here, not for each row.
		df = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
		fromText = context.getString(R.string.from);
		toText = context.getString(R.string.to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;

		// A null convertView means a fresh row, so it is inflated and its children cached;
		// otherwise the cached holder is taken from the tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.history_address_row, parent, false);

			holder = new ViewHolder();
			holder.mDateCreate = (TextView) row.findViewById(R.id.tvHistoryAdapterDateCreate);
			holder.mAddressFrom = (TextView) row.findViewById(R.id.tvHistoryAdapterAddressFrom);
			holder.mAddressTo = (TextView) row.findViewById(R.id.tvHistoryAdapterAddressTo);
			holder.mFavorite = (ImageView) row.findViewById(R.id.ivHistoryAdapterFavorite);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		HistoryModel item = getItem(position);
		if (item.DateCreate != null)
			holder.mDateCreate.setText(df.format(item.DateCreate));

		// A blank start address hides the line. Example: street Main, building 5, porch 2 shows
		// the from label, Main, the building label, 5, the porch label and 2, all separated by
		// spaces.
		if (StringUtils.isNotBlank(item.AddressFrom)) {
			String address = item.AddressFrom;
			if (StringUtils.isNotBlank(item.BuildingFrom))
				address = address + String.format(" %s %s", getContext().getString(R.string.building_short), item.BuildingFrom);

			if (StringUtils.isNotBlank(item.PorchFrom)) {
				address = address + String.format(" %s %s", getContext().getString(R.string.porch_short), item.PorchFrom);
			}

			holder.mAddressFrom.setText(String.format("%s %s", fromText, address));
			holder.mAddressFrom.setVisibility(View.VISIBLE);
		} else {
			// The placeholder text is set as well as hiding the line, so a recycled row drops the
			// address it held before.
			holder.mAddressFrom.setText(R.string.temp_string);
			holder.mAddressFrom.setVisibility(View.GONE);
		}

		if (StringUtils.isNotBlank(item.AddressTo)) {
			String address = item.AddressTo;
			if (StringUtils.isNotBlank(item.BuildingTo))
				address = address + String.format(" %s%s", getContext().getString(R.string.building_short), item.BuildingTo);

			if (StringUtils.isNotBlank(item.PorchTo)) {
				address = address + String.format(" %s%s",getContext().getString(R.string.porch_short), item.PorchTo);
			}

			holder.mAddressTo.setText(String.format("%s %s", toText, address));
			holder.mAddressTo.setVisibility(View.VISIBLE);
		} else {
			holder.mAddressTo.setText(R.string.temp_string);
			holder.mAddressTo.setVisibility(View.GONE);
		}

		// Visibility is set in both branches because the row may come from a favorite entry.
		if (item.Favorite) {
			holder.mFavorite.setVisibility(View.VISIBLE);
		} else {
			holder.mFavorite.setVisibility(View.GONE);
		}

		return row;
	}

	private static class ViewHolder {
		public TextView mDateCreate;
		public TextView mAddressFrom;
		public TextView mAddressTo;
		public ImageView mFavorite;
	}
}
