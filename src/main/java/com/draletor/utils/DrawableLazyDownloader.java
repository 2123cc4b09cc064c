/*
 * Fetches an image for an ImageView on an AsyncTask and keeps each decoded Drawable in a
 * per-instance map keyed by URL. The view's tag holds the URL it last asked for. The main-thread
 * callback compares its own URL against that tag, so a late result never overwrites a view that
 * has since been given another URL.
 */
package com.draletor.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Downloads images off the UI thread and sets them on their views; each URL is fetched once per
 * downloader.
 */
public class DrawableLazyDownloader {
	private static final String TAG = DrawableLazyDownloader.class.getSimpleName();
	private final Map<String, Drawable> cache = new HashMap<String, Drawable>();

	/**
	 * Shows the placeholder, if any, until the image arrives. A view that was handed another URL
	 * meanwhile keeps that one's image.
	 */
	public void loadDrawable(@Nullable final String url, final ImageView imageView, @Nullable Drawable placeholder) {
		// The tag is set before the early returns, so a null or empty URL also stops any earlier
		// pending image from landing on this view.
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		Drawable cached = cache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		if (placeholder != null) {
			imageView.setImageDrawable(placeholder);
		}
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return Drawable.createFromStream(in, url);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any exception ends as null. A null result leaves both the cache and the view
					// untouched, so a placeholder stays.
					Log.w(TAG, "Can't load " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				if (drawable != null) {
					// The image is cached even when the view has moved on, so the next request for
					// this URL is served at once without a download.
					cache.put(url, drawable);
					if (url.equals(imageView.getTag())) {
						imageView.setImageDrawable(drawable);
					}
				}
			}
		}.execute();
	}
}
