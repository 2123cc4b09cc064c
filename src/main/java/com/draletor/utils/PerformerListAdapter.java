/*
 * Lists price offers, one row each with car description, price, rating, arrival time, driver photo
 * and an info button that opens the info screen for that offer. Item ids come from each offer's
 * Uid hash and are declared stable. getItemById maps such an id back to its offer. Photos load
 * through one DrawableLazyDownloader into recycled rows.
 */
package com.draletor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletor.activity.InfoDialogActivity_;
import com.draletor.activity.MyApp;
import com.draletor.activity.R;
import com.draletor.service.model.Price;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.Nullable;

public class PerformerListAdapter extends ArrayAdapter<Price> {

    private Context mCtx;
    private List<Price> mPricesList;
    private DrawableLazyDownloader downloader;

    public PerformerListAdapter(Context ctx, List<Price> prices) {
        super(ctx, R.layout.price_row, prices);
        mCtx = ctx;
        mPricesList = new ArrayList<Price>();
        downloader = new DrawableLazyDownloader();
    }

    /**
     * The id is the hash of the offer's Uid, so it follows the offer when the list changes. An
     * offer without a Uid throws, and two Uids with equal hashes share an id.
     */
    @Override
    public long getItemId(int position) {
        String uid = getItem(position).Uid;
        if (uid == null)
            throw new RuntimeException();

        return uid.hashCode();
    }

    /**
     * Tells the list view that ids stay with their items, which holds because ids derive from Uid.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.price_row, parent, false);

            holder = new ViewHolder();
            holder.tvCarDescription = (TextView) row.findViewById(R.id.tvPriceListCarDescription);
            holder.tvPrice = (TextView) row.findViewById(R.id.tvPriceListPrice);
            holder.tvRating = (TextView) row.findViewById(R.id.tvPriceListRating);
            holder.tvComingOn = (TextView) row.findViewById(R.id.tvPriceListComingOn);
            holder.ivPriceListInfo = (ImageView) row.findViewById(R.id.ivPriceListInfo);
            holder.ivPriceListCarPhoto = (ImageView) row.findViewById(R.id.ivPriceListDriverPhoto);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Price price = getItem(position);
        mPricesList.add(price);
        // A new listener is set on each bind, so a recycled row opens the offer it now shows, held
        // in the final price.
        holder.ivPriceListInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info screen reads the chosen price from this static field.
                MyApp.sPriceForInfo = price;
                new InfoDialogActivity_.IntentBuilder_(mCtx).start();
            }
        });

        setDescription(price, holder);
        setPrice(price, holder);
        setComingOn(price.ComingOn, holder);
        setRating(price.Rating, holder);
        setCarPhoto(price.CarPhoto, holder);

        return row;
    }

    /**
     * Linear scan comparing ids; returns the first match, or null when nothing matches or the list
     * is empty.
     */
    public @Nullable Price getItemById(long id) {
        Price result = null;
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItemId(i) == id) {
                result = this.getItem(i);
                break;
            }
        }

        return result;
    }

    /**
     * Example: 5 shows the after label, 5 and the minutes label; 0 shows the placeholder.
     */
    private void setComingOn(int comingOn, ViewHolder holder) {
        String after = mCtx.getString(R.string.after_text);
        if (comingOn != 0)
            holder.tvComingOn.setText(after + " " + comingOn + " " + getContext().getResources().getString(R.string.min_text));
        else {
            holder.tvComingOn.setText(R.string.temp_string);
        }
    }

    /**
     * Shows the year, a space, then the description; a blank description shows the placeholder and
     * hides the year too.
     */
    private void setDescription(Price price, ViewHolder holder) {
        if (StringUtils.isNotBlank(price.Description)) {
            String description = String.format("%s %s",
                    price.Year,
                    price.Description);
            holder.tvCarDescription.setText(description);
        } else
            holder.tvCarDescription.setText(R.string.temp_string);
    }

    /**
     * Order of choice: numeric price, then tariff text, then placeholder. Example: 150.5 shows the
     * price label and 150.50, with the default locale's decimal separator.
     */
    private void setPrice(Price price, ViewHolder holder) {
        String priceText = getContext().getString(R.string.price_);
        if (price.Price != null) {
            holder.tvPrice.setText(String.format("%s %.2f", priceText, price.Price));
        } else if (StringUtils.isNotBlank(price.TariffDescription)) {
            holder.tvPrice.setText(price.TariffDescription);
        } else
            holder.tvPrice.setText(R.string.temp_string);
    }

    /**
     * Always two decimals, e.g. 4.7 shows 4.70.
     */
    private void setRating(double rating, ViewHolder holder) {
        holder.tvRating.setText(String.format("%.2f", rating));
    }

    private void setCarPhoto(String driverPhoto, ViewHolder holder) {
        ImageView imageView = holder.ivPriceListCarPhoto;
        // Nothing is loaded for a null or empty URL or a layout without the photo view. A recycled
        // row is cleared first, so it never shows the photo of the offer it held before.
        if (imageView != null)
            imageView.setImageDrawable(null);
        if (driverPhoto != null && !driverPhoto.equals("") && imageView != null) {
            downloader.loadDrawable(driverPhoto, imageView, null);
        }
    }

    /**
     * Child views of one price row, cached on its tag; the photo view may be missing from the
     * layout, and setCarPhoto checks for that.
     */
    private static class ViewHolder {
        public TextView tvCarDescription;
        public ImageView ivPriceListCarPhoto;
        public TextView tvPrice;
        public TextView tvComingOn;
        public TextView tvRating;
        public ImageView ivPriceListInfo;
    }
}
