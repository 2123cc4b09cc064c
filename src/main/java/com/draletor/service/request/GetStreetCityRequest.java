/*
 * Adds city, country and an OnlyHash flag to the inherited client fields.
 */
package com.draletor.service.request;

public class GetStreetCityRequest extends BaseRequest {
    public String City;
    public String Country;
    public boolean OnlyHash;
}
