/*
 * Pairs an order id with a driver uid, alongside the inherited client fields.
 */
package com.draletor.service.request;

public class SetDeviceOrderRequest extends BaseRequest {
    public int OrderId;
    public String DriverUid;
}
