/*
 * Same shape as GetAreaRequest: Gson maps CountryId, AreaId and Location to the keys CTRI, CNTI
 * and LOC, with no client fields.
 */
package com.draletor.service.request;

import com.google.gson.annotations.SerializedName;

public class GetCityRequest implements PostRequest {
    @SerializedName("CTRI")
    public int CountryId;

    @SerializedName("CNTI")
    public int AreaId;

    @SerializedName("LOC")
    public String Location;
}
