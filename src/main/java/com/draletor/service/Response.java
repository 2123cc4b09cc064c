/*
 * Looser reply envelope than BaseResponse: the status stays raw text, an error code travels with
 * the message, and Check judges success from that text while logging details.
 */
package com.draletor.service;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;

public class Response<ContextType> {

	public ContextType Context;
	public int ErrorCode;

	public String ErrorMessage;
	public String Status;

	/**
	 * Возвращает true если ответ не содержит ошибки.
	 * 
	 * @param tag
	 *          тег для логирования
	 * @return true если ответ не содержит ошибки, иначе false
	 */
	public boolean Check(final String tag) {
		// A missing status fails, as does "error" in any casing; every other value, warnings
		// included, passes.
		if (Status == null || Status.equalsIgnoreCase("error")) {
			Log.w(tag, "Response error" + "\r\n" + "ErrorCode = " + ErrorCode + "\r\n"
					+ "ErrorMessage - " + StringUtils.defaultString(ErrorMessage));
			return false;
		}
		// A null payload is only logged and still returns true, so callers must null-check Context
		// themselves.
		if (Context == null) {
			Log.d(tag, "Context == null" + "\r\n" + "ErrorMessage: "
					+ StringUtils.defaultString(ErrorMessage) + "\r\n" + "ErrorCode: " + ErrorCode);
		}
		return true;
	}

	@NonNull
	public String getFormattedErrorMessage() {
		String result = "";
		// A blank message gives an empty string even when ErrorCode is set; "Bad phone" with code
		// 12 gives "Bad phone(12)".
		if (!StringUtils.isBlank(ErrorMessage)) {
			result += ErrorMessage + "(" + ErrorCode + ")";
		}
		return result;
	}
}
