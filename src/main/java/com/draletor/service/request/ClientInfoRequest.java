/*
 * Adds city, country and locale strings to the inherited client id and phone.
 */
package com.draletor.service.request;

public class ClientInfoRequest extends BaseRequest {
    public String City;
    public String Country;
    public String Locale;
}
