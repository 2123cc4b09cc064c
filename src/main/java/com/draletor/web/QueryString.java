/*
 * Builds a URL-encoded query string by appending name=value pairs joined with '&', either one pair
 * at a time or from every non-null public field of an object found by reflection. It can prefix
 * the result with a base URL and '?'. The query builds up in one string, so each add call extends
 * it and nothing is ever removed.
 */
package com.draletor.web;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class QueryString {

	private String query = "";
	private String baseUrl;

	public QueryString() {

	}

	public QueryString(@Nullable String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void add(@NonNull String name, @NonNull String value) {

		// The separator goes only between pairs: adding a=1 and then b=2 gives "a=1&b=2".
		if (query.length() > 0)
			query += "&";
		encode(name, value);
	}

	public void add(@Nullable Object obj) {
		if (obj != null) {
			Class<?> cls = obj.getClass();
			// getFields returns only public fields, inherited ones included, and fields whose
			// value is null are skipped.
			Field[] fields = cls.getFields();

			for (Field field : fields) {
				try {
					Object value = field.get(obj);
					if (value != null) {
						String name = field.getName();
						String text = value.toString();
						if (name != null && text != null)
							add(name, text);
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setBaseUrl(@Nullable String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getQuery() {
		return StringUtils.defaultString(query);
	}

	public String getUrl() {
		// With a base URL, '?' is added even when the query is empty, so base "x" with no pairs
		// gives "x?".
		return baseUrl != null ? baseUrl + "?" + getQuery() : getQuery();
	}

	@Override
	public String toString() {
		return getUrl();
	}

	public static String objectToUrl(@Nullable String baseUrl, @Nullable Object obj) {
		QueryString queryString = new QueryString(baseUrl);
		if (obj != null)
			queryString.add(obj);

		return queryString.getUrl();
	}

	private void encode(@NonNull String name, @NonNull String value) {
		try {
			query += URLEncoder.encode(name, "UTF-8");
			query += "=";
			query += URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("Broken VM does not support UTF-8");
		}
	}
}
