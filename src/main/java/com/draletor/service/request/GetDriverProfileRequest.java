/*
 * Adds a driver uid string to the inherited client id and phone.
 */
package com.draletor.service.request;

public class GetDriverProfileRequest extends BaseRequest {
    public String DriverUid;
}
