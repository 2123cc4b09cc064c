/*
 * Adds a latitude and longitude, as doubles, to the inherited client id and phone.
 */
package com.draletor.service.request;

public class GetDriverLocationRequest extends BaseRequest {
    public double Latitude;
    public double Longitude;
}
