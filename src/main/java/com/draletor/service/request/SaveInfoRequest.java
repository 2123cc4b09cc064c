/*
 * Adds a code and a locale string to the inherited client id and phone.
 */
package com.draletor.service.request;

public class SaveInfoRequest extends BaseRequest {
    public String Code;
    public String Locale;
}
