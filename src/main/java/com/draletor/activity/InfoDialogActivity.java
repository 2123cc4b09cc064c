/*
 * Shows details of a single price offer and its driver in a full-screen window with no title bar.
 * The data comes from the static MyApp.sPriceForInfo, which must be set before this activity
 * starts. afterView fills each field through a setter that hides the view when the value is
 * missing. The four photos are fetched through a DrawableLazyDownloader created in onCreate.
 */
package com.draletor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.service.model.Price;
import com.draletor.utils.DrawableLazyDownloader;

import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.info_dialog)
public class InfoDialogActivity extends FragmentActivity {

	private DrawableLazyDownloader downloader;

	@ViewById(R.id.ivInfoCarPhoto)
	protected ImageView ivCarPhoto;

	@ViewById(R.id.ivInfoDriverPhoto)
	protected ImageView ivDriverPhoto;

	@ViewById(R.id.ivInfoNumberPhoto)
	protected ImageView ivNumberPhoto;

	@ViewById(R.id.ivInfoDocumetsPhoto)
	protected ImageView ivDocumentsPhoto;

	@ViewById(R.id.tvInfoCarDescription)
	protected TextView tvCarDescription;

	@ViewById(R.id.tvInfoRating)
	protected TextView tvRating;

	@ViewById(R.id.tvInfoComingOn)
	protected TextView tvComingOn;

	@ViewById(R.id.tvInfoNumberCar)
	protected TextView tvCarNumber;

	@ViewById(R.id.tvInfoPrice)
	protected TextView tvPrice;
	
	@ViewById(R.id.tvInfoNumOrders)
	protected TextView tvInfoNumOrders;
	
	
	@Click(R.id.btnInfoOk)
	protected void okClick() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has effect only before content is set, so it must stay ahead of the
		// layout being applied.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Created here so it already exists when afterView calls setImages.
		downloader = new DrawableLazyDownloader();
	}

	@AfterViews
	protected void afterView() {
		// A null value here would fail on the first field access.
		Price price = MyApp.sPriceForInfo;
		tvCarDescription.setText(String.format("%s %s", price.Year,
				price.Description));
		setComingOnText(price);
		setPriceText(price);
		setRatingText(price);
		setCarNumberText(price);
		setImages(price);
		setNumOrder(price);
	}

	private void setNumOrder(Price price){
		if (price.OrderCount != null){
			// The label and the count are joined with no separator in between.
			tvInfoNumOrders.setText(getResources().
					getString(R.string.completed_orders)
					+ price.OrderCount);
			tvInfoNumOrders.setVisibility(View.VISIBLE);
		}else {
			tvInfoNumOrders.setVisibility(View.GONE);
		}
	}
	
	private void setComingOnText(Price price) {
		// Each setter first makes its view visible and then hides it if the value is absent, so
		// the result never depends on the layout's default visibility.
		tvComingOn.setVisibility(View.VISIBLE);
		String comingOnText = getResources().getString(
				R.string.date_supply_with_after_text);
		String minText = getResources().getString(R.string.min_text);

		// Zero means no arrival time; for example 10 gives the label text, then 10, then the
		// minutes text.
		if (price.ComingOn != 0)
			tvComingOn.setText(String.format("%s %s %s", comingOnText,
					price.ComingOn, minText));
		else
			tvComingOn.setVisibility(View.GONE);
	}

	private void setPriceText(Price price) {
		tvPrice.setVisibility(View.VISIBLE);
		String priceText = getResources().getString(R.string.price_);

		// A numeric price wins and is formatted to two decimals in the default locale (150.5
		// becomes 150.50). Without one, the tariff description is shown on its own, without the
		// label, and with neither the view is hidden.
		if (price.Price != null)
			tvPrice.setText(String.format("%s %.2f", priceText, price.Price));
		else if (StringUtils.isNotBlank(price.TariffDescription))
			tvPrice.setText(price.TariffDescription);
		else
			tvPrice.setVisibility(View.GONE);
	}

	private void setRatingText(Price price) {
		tvRating.setVisibility(View.VISIBLE);
		String ratingText = getResources().getString(R.string.rating);

		// A rating of 0 hides the view instead of showing zero.
		if (price.Rating != 0)
			tvRating.setText(String.format("%s %s", ratingText, price.Rating));
		else
			tvRating.setVisibility(View.GONE);
	}

	private void setCarNumberText(Price price) {
		tvCarNumber.setVisibility(View.VISIBLE);
		String carNumberText = getResources().getString(R.string.car_number);

		// Only null hides the car number; an empty string still shows the label.
		if (price.NumberCar != null)
			tvCarNumber.setText(String.format("%s %s", carNumberText,
					price.NumberCar));
		else
			tvCarNumber.setVisibility(View.GONE);
	}

	private void setImages(Price price) {
		// Each photo is requested into its own view with no third argument.
		downloader.loadDrawable(price.CarPhoto, ivCarPhoto, null);
		downloader.loadDrawable(price.DriverPhoto, ivDriverPhoto, null);
		downloader.loadDrawable(price.NumberPhoto, ivNumberPhoto, null);
		downloader.loadDrawable(price.DocumentsPhoto, ivDocumentsPhoto, null);
	}
	
}
