/*
 * Adds an integer order id to the inherited client id and phone.
 */
package com.draletor.service.request;

public class GetPriceListRequest extends BaseRequest {
    public int OrderId;
}
