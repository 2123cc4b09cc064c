/*
 * Country, area and location fields that Gson maps to the short JSON keys CTRI, CNTI and LOC, with
 * no client id or phone.
 */
package com.draletor.service.request;

import com.google.gson.annotations.SerializedName;

public class GetAreaRequest implements PostRequest {
    @SerializedName("CTRI")
    public int CountryId;

    @SerializedName("CNTI")
    public int AreaId;

    @SerializedName("LOC")
    public String Location;
}
